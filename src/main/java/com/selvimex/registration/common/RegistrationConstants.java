package com.selvimex.registration.common;

/**
 * Values the registration screens stamp on a registration they save.
 */
public interface RegistrationConstants {

    // Source (registrationSource / entitySource) of registrations made in this app.
    String REGISTRATION_SOURCE = "Mobile";
    // Registration source used instead for the FEATURE_TRIMBLE_CLIENT client.
    String REGISTRATION_SOURCE_TRIMBLE = "TrimbleMobile";
}
