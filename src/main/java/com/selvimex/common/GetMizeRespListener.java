package com.selvimex.common;

import com.selvimex.domain.MizeResponse;

/**
 * Callbacks of GetMizeRespAsyncTaskPost.
 */
public interface GetMizeRespListener {
    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(MizeResponse response);
}
