package com.selvimex.pushnotification;

import com.selvimex.domain.MizeResponse;

/**
 * Told how the device's push registration with the server goes.
 */
public interface ServerRegistrationListener {
    void onServerRegistrationStarted();

    void onServerRegistrationInProgress();

    void onServerRegistrationCompleted(MizeResponse mizeResponse);
}
