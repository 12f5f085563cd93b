package com.selvimex.common;

/**
 * Callbacks of a ListenerAsyncTask: started, progress in percent, completed with the answer (null
 * when the call failed).
 */
public interface TaskListener<R> {
    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(R response);
}
