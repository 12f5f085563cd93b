package com.selvimex.partscatalog.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.Utils;
import com.selvimex.syncengine.SyncHandler;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Keyword search of the parts catalog (extra type_of_search); opened for a recent part (isFrom
 * "Recents", partId) it shows that part. A tapped part opens its part information; opened to pick
 * parts into a document (importToModalKey), a tapped part goes back as the picked list
 * (PICK_LIST_JSON, FROM_CART).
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

    /**
     * The tapped part (its record by id): its part information, or, when picking, quantity 1 at its
     * price returned as a one-line pick list.
     */
    @Override
    protected void openResult(int position) {
        final String modalKey = getIntent().getStringExtra("importToModalKey");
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
                if (modalKey == null) {
                    openPartInformation(part.get("code").getAsString());
                    return;
                }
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

    /** The part's information (/part/retrieveInfo) on the part information screen, as a lookup's info icon opens it. */
    private void openPartInformation(final String partCode) {
        Bundle params = new Bundle();
        params.putString("code", partCode);
        SyncHandler.getInstance().processGetRequest(this, "/part/retrieveInfo", "GET", params, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String result = resultData != null ? resultData.getString("intent_service_result") : null;
                MizeResponse info = result != null ? new Gson().fromJson(result, MizeResponse.class) : null;
                if (info == null || info.getItems() == null || info.getItems().isEmpty())
                    return;
                Intent partIntent = new Intent(Utils.getInstance().getIntentProperty(PartsCatalogGlobalResultDisplayActivity.this, "ACTIVITY_PART_INFORMATION"));
                partIntent.setPackage(getPackageName());
                partIntent.putExtra("partObj", new Gson().toJson(info.getItems().get(0)));
                partIntent.putExtra("part_code", partCode);
                partIntent.putExtra("PART_SUBSTITITE_FROM_CTXMENU", false);
                partIntent.putExtra("isFromOtherSB", true);
                startActivity(partIntent);
            }
        }, false);
    }
}
