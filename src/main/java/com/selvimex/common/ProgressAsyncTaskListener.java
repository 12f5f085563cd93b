package com.selvimex.common;

import android.app.ProgressDialog;

import com.selvimex.domain.MizeResponse;

/**
 * Callbacks of a task that hands its still-open progress dialog to the caller, which closes it.
 */
public interface ProgressAsyncTaskListener {
    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(MizeResponse mizeResponse, ProgressDialog progressDialog);
}
