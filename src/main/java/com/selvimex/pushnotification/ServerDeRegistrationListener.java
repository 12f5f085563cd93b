package com.selvimex.pushnotification;

import com.selvimex.domain.MizeResponse;

/**
 * Told how the device's push de-registration (at logout) goes.
 */
public interface ServerDeRegistrationListener {
    void onServerDeRegistrationStarted();

    void onServerDeRegistrationInProgress();

    void onServerDeRegistrationCompleted(MizeResponse mizeResponse);
}
