package com.selvimex.customer360.asynctask;

import com.selvimex.domain.MizeResponse;

/**
 * Told the progress and the answer of the customer's contact search.
 */
public interface ContactDetailsTaskListener {
    void onContactDetailsTaskStarted();

    void onContactDetailsTaskProgress(int progress);

    void onContactDetailsTaskCompleted(MizeResponse mizeResponse);
}
