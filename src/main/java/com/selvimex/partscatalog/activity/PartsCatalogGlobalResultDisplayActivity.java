package com.selvimex.partscatalog.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Keyword search of the parts catalog (extra type_of_search); opened for a recent part (isFrom
 * "Recents", partId) it shows that part. Opened to pick parts into a document (importToModalKey),
 * a tapped part goes back as the picked list (PICK_LIST_JSON, FROM_CART).
 */
public class PartsCatalogGlobalResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("Recents".equals(getIntent().getStringExtra("isFrom")))
            search(getIntent().getStringExtra("partId"));
    }

    @Override
    protected String getEntityName() {
        return "Part";
    }

    /** The tapped part (its record by id), quantity 1 at its price, returned as a one-line pick list. */
    @Override
    protected void openResult(int position) {
        final String modalKey = getIntent().getStringExtra("importToModalKey");
        if (modalKey == null) {
            super.openResult(position);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/generic/searchResults");
        bundle.putString("postString", "{\"entityName\":\"Part\",\"attributes\":[{\"name\":\"id\",\"value\":\"" + recordIds.get(position) + "\",\"condition\":\"EQ\"}]}");
        new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response == null || response.getItems() == null || response.getItems().isEmpty())
                    return;
                JsonObject part = new Gson().toJsonTree(response.getItems().get(0)).getAsJsonObject();
                JsonObject amount = new JsonObject();
                amount.add("requestedAmount", part.get("price"));
                JsonObject item = new JsonObject();
                item.addProperty("itemType", "Part");
                item.addProperty("partQty", 1);
                item.add("amount", amount);
                item.add("part", part);
                JsonObject pickList = new JsonObject();
                pickList.add("listItems", new JsonArray());
                pickList.getAsJsonArray("listItems").add(item);
                setResult(RESULT_OK, new Intent().putExtra("PICK_LIST_JSON", pickList.toString()).putExtra("FROM_CART", true)
                        .putExtra("importToModalKey", modalKey));
                finish();
            }
        }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
    }
}
