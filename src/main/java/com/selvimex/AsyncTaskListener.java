package com.selvimex;

import com.selvimex.domain.MizeResponse;

/**
 * Callbacks of an AsyncTaskManager task: started, progress in percent, completed with the parsed
 * response (null when the call failed).
 */
public interface AsyncTaskListener {

    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(MizeResponse mizeResponse);
}
