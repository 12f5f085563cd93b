package com.selvimex.statelistservice;

import com.selvimex.domain.MizeResponse;

/**
 * Told the answer of the state list request (items: states of the country).
 */
public interface RetreiveStateListener {
    void onRetreiveListOfStates(MizeResponse mizeResponse);
}
