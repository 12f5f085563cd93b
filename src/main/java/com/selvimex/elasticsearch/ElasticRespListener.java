package com.selvimex.elasticsearch;

/**
 * Callbacks of an Elasticsearch request: the raw JSON answer, or null when the call failed.
 */
public interface ElasticRespListener {
    void OnTaskStarted();

    void OnTaskInProgress(int progress);

    void OnTaskCompleted(String response);
}
