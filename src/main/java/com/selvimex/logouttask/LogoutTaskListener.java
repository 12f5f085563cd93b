package com.selvimex.logouttask;

import com.selvimex.domain.MizeResponse;

/**
 * Told the answer of the sign-out call (null when it failed).
 */
public interface LogoutTaskListener {
    void onDoLogoutService(MizeResponse response);
}
