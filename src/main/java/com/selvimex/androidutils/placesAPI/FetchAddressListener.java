package com.selvimex.androidutils.placesAPI;

/**
 * Told the raw JSON answer of a place-details request (null when it failed).
 */
public interface FetchAddressListener {
    void onAddressFetched(String response);
}
