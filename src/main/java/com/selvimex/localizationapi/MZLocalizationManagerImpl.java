/*
 * Serves the localization interface from a single instance. Each method sends a JSON body through
 * ServiceManager's shared network call and passes the returned text to a JSONParser typed for its
 * entity. The private post helper sends a null body as an empty JSON object, and gives null when
 * there is no response or the call throws.
 */
package com.selvimex.localizationapi;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.localization.ApplicationLabelEntity;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

/**
 * Fetches labels (POST /label/retrieveAll), messages (POST /message/retrieveAll) and catalogs
 * (POST /catalog/retrieve) in the calling thread. The label and message requests send postString
 * (the locale asked for) as their body. Each returns the parsed answer, or null when the call
 * failed.
 */
public class MZLocalizationManagerImpl implements MZLocalizationManager {

    /**
     * Built eagerly when the class loads, so getMZLocalizationManager never returns null.
     */
    private static final MZLocalizationManager ourInstance = new MZLocalizationManagerImpl();

    public static MZLocalizationManager getMZLocalizationManager() {
        return ourInstance;
    }

    private MZLocalizationManagerImpl() {
    }

    @Override
    public MizeResponse<ApplicationLabelEntity> getLocalizationLabels(String postString) {
        return new JSONParser<ApplicationLabelEntity>().covertJsonToDomain(post("/label/retrieveAll", postString));
    }

    @Override
    public MizeResponse<AppMessageEntity> getLocalizationMessages(String postString) {
        return new JSONParser<AppMessageEntity>().covertJsonToDomain(post("/message/retrieveAll", postString));
    }

    @Override
    public MizeResponse<CatalogItem> getCatalogs(CatalogNamesArray catalogNames) {
        // The catalog names are serialized with Gson to form the request body.
        return new JSONParser<CatalogItem>().covertJsonToDomain(post("/catalog/retrieve", new Gson().toJson(catalogNames)));
    }

    private String post(String url, String body) {
        try {
            MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                    new StringEntity(body == null ? "{}" : body, "UTF-8"));
            return response != null ? response.getData() : null;
        } catch (Exception e) {
            // Any failure, in encoding or on the network, is printed and turned into null instead
            // of being thrown to the caller.
            e.printStackTrace();
            return null;
        }
    }
}
