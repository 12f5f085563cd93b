package com.selvimex.countrieslist;

import com.selvimex.domain.MizeResponse;

/**
 * Told the answer of the country list request (items: countries).
 */
public interface RetrieveCountryListListener {
    void onRetrieveAllCountriesAsList(MizeResponse mizeResponse);
}
