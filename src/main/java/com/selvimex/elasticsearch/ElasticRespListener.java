package com.selvimex.elasticsearch;

import com.selvimex.common.TaskListener;

/**
 * Callbacks of an Elasticsearch request: the raw JSON answer, or null when the call failed.
 */
public interface ElasticRespListener extends TaskListener<String> {
}
