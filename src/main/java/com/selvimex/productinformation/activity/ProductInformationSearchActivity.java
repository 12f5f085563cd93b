/*
 * The search button runs search(), whose background GET replaces both products and the list rows.
 * A tap on a row returns the product at the same index. Results arrive through the listener, so a
 * tap only works on rows from the last completed search.
 */
package com.selvimex.productinformation.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product information search: finds the products of a model (GET /product/retrieve?model=) and
 * hands the chosen product back to the caller as JSON in PRODUCT_JSON. The caller's block name
 * and source (CURRENT_SB_NAME, CURRENT_SB_SRC) go back with it.
 */
public class ProductInformationSearchActivity extends AppCompatActivity {

    /**
     * Refilled on each completed search. Index i matches row i of the current adapter.
     */
    private final List<Map> products = new ArrayList<>();
    private ListView resultsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_information_search);
        final EditText keyword = (EditText) findViewById(R.id.product_search_keyword);
        resultsList = (ListView) findViewById(R.id.product_search_results);
        findViewById(R.id.product_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, but an empty keyword is still sent as model="".
                search(keyword.getText().toString().trim());
            }
        });
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // Copies every extra the caller passed, including CURRENT_SB_NAME and
                // CURRENT_SB_SRC, into the result before adding the product.
                result.putExtras(getIntent());
                result.putExtra("PRODUCT_JSON", new Gson().toJson(products.get(position)));
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    private void search(String model) {
        Bundle args = new Bundle();
        args.putString("URL", "/product/retrieve");
        args.putString("REQUEST_TYPE", "GET");
        Map<String, String> query = new HashMap<>();
        query.put("model", model);
        new GenericAsyncTask(this, args, query, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // Cleared before the response is checked, so a failed search leaves an empty list.
                products.clear();
                List<String> rows = new ArrayList<>();
                if (response != null && response.getItems() != null) {
                    Gson gson = new Gson();
                    for (Object item : response.getItems()) {
                        // The JSON round trip turns each item into a plain Map whatever its parsed
                        // type; with Gson's defaults, numbers come back as doubles.
                        Map product = gson.fromJson(gson.toJson(item), Map.class);
                        products.add(product);
                        // A missing key shows as "null". For example, a product with only a model
                        // gives "X100 - null".
                        rows.add(product.get("model") + " - " + product.get("name"));
                    }
                }
                // A new adapter is set on each search, so no notify call is needed.
                resultsList.setAdapter(new ArrayAdapter<>(ProductInformationSearchActivity.this,
                        android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
