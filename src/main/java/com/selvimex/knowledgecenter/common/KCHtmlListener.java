package com.selvimex.knowledgecenter.common;

/**
 * Told when a knowledge-centre page request (KCGetIndexFileAsyncTaskPost) ends, with the page's
 * HTML (empty when the request failed).
 */
public interface KCHtmlListener {

    void onTaskCompleted(String html);
}
