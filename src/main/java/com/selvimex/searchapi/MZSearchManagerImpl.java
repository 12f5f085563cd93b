package com.selvimex.searchapi;

import android.util.Log;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.Map;

/**
 * POSTs the search request (a SearchRequest JSON) to /generic/searchResults, or for users not
 * logged in to the given service URL, with the page parameters as query parameters. Returns the
 * parsed answer, or null when the call failed.
 */
class MZSearchManagerImpl implements MZSearchManager {

    private static final String SEARCH_URL = "/generic/searchResults";

    @Override
    public MizeResponse<HomeList> getProductList(String searchRequestJson, Map<String, String> pageParams) {
        return search(SEARCH_URL, searchRequestJson, pageParams);
    }

    @Override
    public MizeResponse<HomeList> getProductListforWithOutLoginUsers(String serviceUrl, String searchRequestJson, Map<String, String> pageParams) {
        return search(serviceUrl, searchRequestJson, pageParams);
    }

    private MizeResponse<HomeList> search(String url, String body, Map<String, String> pageParams) {
        try {
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(url, "POST", pageParams, body);
            return new JSONParser<HomeList>().covertJsonToDomain(response.getData());
        } catch (Exception e) {
            Log.e("MZSearchManager", "" + e.getMessage());
            return null;
        }
    }
}
