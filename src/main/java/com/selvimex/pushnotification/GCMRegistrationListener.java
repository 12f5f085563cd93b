package com.selvimex.pushnotification;

/**
 * Told how a push registration (GCM token or Urban Airship channel id) goes.
 */
public interface GCMRegistrationListener {

    void OnGCMRegistrationTaskStarted();

    void OnGCMRegistrationTaskRunning();

    void OnGCMRegistrationTaskSuccess(String regId);

    void OnGCMRegistrationTaskFailure(String msg);
}
