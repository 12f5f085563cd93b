package com.selvimex.channelconnect.products;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The products of the tenant (GET /product/retrieve), with the product cart (dataSource) open
 * while the screen lives; the product rows' adapters read the cart from the running instance.
 */
public class ProductInformationActivity extends AppCompatActivity {

    private static ProductInformationActivity instance;
    public ProductDetailsDataSource dataSource;

    public static ProductInformationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        dataSource = ProductDetailsDataSource.getInstance();
        dataSource.createDbHelper(this);
        dataSource.open();
        final ListView productsList = new ListView(this);
        setContentView(productsList);
        Bundle args = new Bundle();
        args.putString("URL", "/product/retrieve");
        args.putString("REQUEST_TYPE", "GET");
        new GenericAsyncTask(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                List<String> rows = new ArrayList<>();
                if (response != null && response.getItems() != null) {
                    Gson gson = new Gson();
                    for (Object item : response.getItems()) {
                        Map product = gson.fromJson(gson.toJson(item), Map.class);
                        rows.add(product.get("model") + " - " + product.get("name"));
                    }
                }
                productsList.setAdapter(new ArrayAdapter<>(ProductInformationActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        dataSource.close();
        super.onDestroy();
    }
}
