/*
 * Runs two requests in sequence on GenericPostDataAsyncTaskPost.THREAD_POOL: a search that fills
 * the list, then a retrieve for the tapped row. The adapter's labels and recordIds are filled
 * together, so a row position indexes its record id. Only a successful retrieve sets RESULT_OK and
 * finishes. An empty or failed response leaves the screen open without a result.
 */
package com.selvimex.dywidgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.Constants;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.purchaseorder.PurchaseOrder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a parts order (extra import_type IMPORT_ORDERS) or a parts return (IMPORT_RETURNS) whose
 * items an edit screen imports: the records are listed (/generic/searchResults), the tapped one is
 * retrieved and its items go back as "importOrders" / "importReturns" (PurchaseOrderItem JSON list).
 */
public class ImportItemsActivity extends AppCompatActivity {

    /**
     * Record ids in the same order as the adapter's rows; an entry is null when its row had no
     * master_Id attribute.
     */
    private final List<String> recordIds = new ArrayList<String>();
    /**
     * Set once in onCreate. It chooses the entity name, the retrieve URL and the result extra key.
     */
    private boolean isReturns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra, or any import type other than IMPORT_RETURNS, is treated as orders.
        isReturns = getIntent().getIntExtra(Constants.IMPORT_TYPE, Constants.IMPORT_ORDERS) == Constants.IMPORT_RETURNS;
        ListView listView = new ListView(this);
        // Starts empty; rows appear only once the search response arrives.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        setContentView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes recordIds, which stays aligned with the rows because
                // each response item adds one id and one row together.
                importItemsOf(recordIds.get(position));
            }
        });
        try {
            JSONObject request = new JSONObject();
            request.put("entityName", isReturns ? "PartsReturn" : "PurchaseOrder");
            // Only the first page, of up to 50 records, is requested; no later page is fetched.
            request.put("pageIndex", 1);
            request.put("pageSize", 50);
            // An empty attributes array is sent; the code adds no search conditions.
            request.put("attributes", new JSONArray());
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/generic/searchResults");
            bundle.putString("postString", request.toString());
            new GenericPostDataAsyncTaskPost(this, bundle, new Listener() {
                @Override
                public void OnTaskCompleted(MizeResponse response) {
                    // A failed or itemless response leaves the list empty, with no message shown.
                    if (response == null || response.getItems() == null)
                        return;
                    Gson gson = new Gson();
                    for (Object item : response.getItems()) {
                        // Each item arrives as an untyped object. Serializing it back to JSON and
                        // parsing that as HomeList turns it into a typed row.
                        HomeList row = gson.fromJson(gson.toJson(item), HomeList.class);
                        // Defaults: a row with no master_Code shows an empty label, and one with
                        // no master_Id stores a null id.
                        String recordId = null, code = "";
                        for (Attributes attribute : row.getAttributes()) {
                            // Attribute names match case-insensitively; if a name repeats, the
                            // last value wins.
                            if (attribute.getName().equalsIgnoreCase("master_Id"))
                                recordId = attribute.getValue();
                            else if (attribute.getName().equalsIgnoreCase("master_Code"))
                                code = attribute.getValue();
                        }
                        // The id and the label are added in the same step, keeping both lists
                        // aligned.
                        recordIds.add(recordId);
                        adapter.add(code);
                    }
                }
            }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
        } catch (Exception e) {
            // A failure while building the request JSON is only printed, and the screen stays with
            // an empty list.
            e.printStackTrace();
        }
    }

    private void importItemsOf(String recordId) {
        Bundle args = new Bundle();
        args.putString("id", recordId);
        // The same id goes to a different retrieve endpoint for returns than for orders.
        args.putString("URL", isReturns ? "/partsreturn/retrieve" : "/partsorder/retrieve");
        new GetDetailsAsyncPost(this, args, new Listener() {
            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Without a retrieved record, nothing is returned and the screen stays open for
                // another pick.
                if (response == null || response.getItems() == null || response.getItems().isEmpty())
                    return;
                // Only the first item is used, converted through JSON in the same way as the
                // search rows.
                PurchaseOrder order = new Gson().fromJson(new Gson().toJson(response.getItems().get(0)), PurchaseOrder.class);
                Intent result = new Intent();
                // An order with no item list still sends an empty JSON array, so the caller gets a
                // parsable value under the key.
                result.putExtra(isReturns ? "importReturns" : "importOrders",
                        new Gson().toJson(order.getOrderItems() != null ? order.getOrderItems() : new ArrayList<>()));
                // Setting the result before finish delivers it to the calling screen's
                // onActivityResult.
                setResult(RESULT_OK, result);
                finish();
            }
        }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
    }

    /**
     * Supplies empty start and progress callbacks, so both anonymous listeners implement only
     * OnTaskCompleted.
     */
    private abstract static class Listener implements AsyncTaskListener {
        public void OnTaskStarted() {
        }

        public void OnTaskInProgress(int progress) {
        }
    }
}
