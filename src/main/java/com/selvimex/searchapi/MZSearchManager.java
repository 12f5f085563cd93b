package com.selvimex.searchapi;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;

import java.util.Map;

/**
 * Runs record searches (lookups) on the server in the calling thread.
 */
public interface MZSearchManager {

    MizeResponse<HomeList> getProductList(String searchRequestJson, Map<String, String> pageParams);

    MizeResponse<HomeList> getProductListforWithOutLoginUsers(String serviceUrl, String searchRequestJson, Map<String, String> pageParams);
}
