/*
 * Builds a product search request in code, posts it with GenericPostDataAsyncTaskPost, and
 * converts each returned item into a HomeList row for ProductInfoListAdapter. The cart data source
 * is opened before the content view is set and closed in onDestroy. The activity publishes itself
 * through a static instance so the adapter can reach the cart. The request asks only for the
 * columns in RESULT_COLUMNS and, when a product arrives in the intent, narrows the search to that
 * product's model.
 */
package com.selvimex.channelconnect.products;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.AsyncTaskListener;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.channelconnect.R;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.home.HomeList;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of the tenant (POST /generic/searchResults on product, as name/value result rows;
 * opened with a product in JSON_STRING, that product's details),
 * with the product cart (dataSource) open while the screen lives; the product rows' adapter reads
 * the cart from the running instance and shows the cart count.
 */
public class ProductInformationActivity extends AppCompatActivity {

    /** Result columns the product rows read: name, domain path. */
    private static final String[][] RESULT_COLUMNS = {{"intl_Name", "name"}, {"master_Model", "model"},
            {"attachments_Name_Value", "attachments.name"}, {"attachments_Url_Value", "attachments.generatedFileName"}};

    /**
     * Set in onCreate and overwritten by each newer instance, and nothing in this class clears it.
     */
    private static ProductInformationActivity instance;
    /**
     * Public so that the adapter can use the cart, and usable only between the open in onCreate
     * and the close in onDestroy.
     */
    public ProductDetailsDataSource dataSource;

    public static ProductInformationActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        dataSource = ProductDetailsDataSource.getInstance();
        // The helper is created before open, and opening before the search starts means the cart
        // is ready when the adapter is built.
        dataSource.createDbHelper(this);
        dataSource.open();
        setContentView(R.layout.product_information);
        final ListView productsList = (ListView) findViewById(R.id.product_info_list);
        final LinearLayout mainLayout = (LinearLayout) findViewById(R.id.product_info_main);
        final TextView txtCartCount = (TextView) findViewById(R.id.product_info_cart_count);
        JsonObject request = new JsonObject();
        request.addProperty("entityName", "product");
        JsonArray resultAttributes = new JsonArray();
        // Each pair becomes one result attribute, for example
        // {"name":"intl_Name","domainPath":"name"}.
        for (String[] column : RESULT_COLUMNS) {
            JsonObject result = new JsonObject();
            result.addProperty("name", column[0]);
            result.addProperty("domainPath", column[1]);
            resultAttributes.add(result);
        }
        JsonObject resultDefn = new JsonObject();
        resultDefn.add("attributes", resultAttributes);
        // A request without an attributes array carries no search criteria, and only the product
        // branch below adds one.
        request.add("resultDefn", resultDefn);
        // opened with one product (JSON_STRING, as ACTIVITY_PRODUCT_DETAILS): that product's model only
        String product = getIntent().getStringExtra("JSON_STRING");
        if (product != null) {
            JsonObject model = new JsonObject();
            model.addProperty("name", "model");
            // JSON_STRING must be an object with a model value; for example {"model":"AB12"} gives
            // the criterion model EQ AB12.
            model.addProperty("value", JsonParser.parseString(product).getAsJsonObject().get("model").getAsString());
            model.addProperty("condition", "EQ");
            JsonArray attributes = new JsonArray();
            attributes.add(model);
            request.add("attributes", attributes);
        }
        Bundle args = new Bundle();
        // The endpoint and the body travel to the task inside the args Bundle, not as constructor
        // parameters.
        args.putString("URL", "/generic/searchResults");
        args.putString("postString", request.toString());
        new GenericPostDataAsyncTaskPost(this, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                List<HomeList> rows = new ArrayList<>();
                // A null response or missing items still sets an adapter, just with zero rows.
                if (response != null && response.getItems() != null) {
                    Gson gson = new Gson();
                    for (Object item : response.getItems()) {
                        // Serialising each item back to JSON and parsing it again turns a loosely
                        // typed item into a HomeList.
                        rows.add(gson.fromJson(gson.toJson(item), HomeList.class));
                    }
                }
                // The adapter is given this activity together with the main layout and the cart
                // count view.
                productsList.setAdapter(new ProductInfoListAdapter(ProductInformationActivity.this, rows, mainLayout, txtCartCount));
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }
        }).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL);
    }

    @Override
    protected void onDestroy() {
        // Closing here pairs with the open in onCreate and releases the cart before the activity
        // goes away.
        dataSource.close();
        super.onDestroy();
    }
}
