package com.selvimex.knowledgecenter.common;

/**
 * Told when a knowledge-centre index request (KCGetIndexFileAsyncTaskPost) ends, with the
 * answer: the address of the index page (empty when the request failed).
 */
public interface KCHtmlListener {

    void onTaskCompleted(String html);
}
