package com.selvimex.androidutils;

/**
 * Receives the body fetched by Utils.getJSONFromURL (null when the fetch failed).
 */
public interface JSONTaskListener {

    void OnTaskCompleted(String response);
}
