package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds what the search screen needs to list one entity's records of a customer: the search
 * request (first page, records whose customerReference is the given one) and the card format of
 * the smart-blox (its stored "_INBOX_JSON").
 */
public class MZSearchRequest {

    private static final MZSearchRequest ourInstance = new MZSearchRequest();

    public static MZSearchRequest getInstance() {
        return ourInstance;
    }

    private MZSearchRequest() {
    }

    public Bundle getSearchReqAndCardFormatData(AppCompatActivity activity, String sbName, String entityName, String customerReference,
                                                boolean isMultiSelect) {
        SearchRequest request = new SearchRequest();
        request.setEntityName(entityName);
        request.setPageIndex(1);
        request.setPageSize(10);
        List<SearchRequestAttribute> attributes = new ArrayList<SearchRequestAttribute>();
        if (customerReference != null) {
            SearchRequestAttribute attribute = new SearchRequestAttribute();
            attribute.setName("customerReference");
            attribute.setValue(customerReference);
            attribute.setCondition("EQ");
            attributes.add(attribute);
        }
        request.setAttributes(attributes);

        Bundle bundle = new Bundle();
        bundle.putString("entityName", entityName);
        bundle.putString("search_request", new Gson().toJson(request));
        // no keyword: the results screen shows the request's records without keyword chips
        bundle.putString("search_text", "");
        bundle.putString("SELECTED_CUST_REF", customerReference);
        bundle.putString("INBOX_JSON", new OfflineDataHelper().getEntityFromDB(activity,
                Utils.getInstance().getMetaStorageName(activity, sbName) + "_INBOX_JSON"));
        bundle.putBoolean("IS_MULTI_SELECTED_LOOKUP", isMultiSelect);
        return bundle;
    }
}
