/*
 * Runs off the main thread and opens the cart database first. It reads the tenant's stored pick
 * list and posts it as UTF-8 JSON through ServiceManager to the URL under "SERVICEURL" in the
 * inherited bundle, sending an empty PickListTemp when the tenant has no cart. The response data
 * is parsed into a MizeResponse. Any exception, from the database, the network or parsing, is
 * logged and null is returned.
 */
package com.selvimex.androidutils.cart;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.partscatalog.PickListTemp;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

/**
 * Checks out the tenant's cart: posts the stored pick list to the bundle's "SERVICEURL"
 * (/cart/checkOutCart); the answer's items[0] is the checked-out pick list (listItems).
 */
public class CartCheckoutAsyncTaskPost extends AsyncTaskManager {

    /**
     * Used as the Context for the cart database and for looking up the tenant code.
     */
    private final AppCompatActivity activity;

    public CartCheckoutAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        super(activity, args, listener);
        this.activity = activity;
    }

    @Override
    protected MizeResponse doInBackground(Void... voids) {
        try {
            ProductDetailsDataSource dataSource = ProductDetailsDataSource.getInstance();
            dataSource.createDbHelper(activity);
            dataSource.open();
            PickListTemp pickList = dataSource.getPickList(CommonUtilities.getInstance().getTenantCode(activity));
            MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(bundle.getString("SERVICEURL"), "POST", null, null,
                    new StringEntity(new Gson().toJson(pickList != null ? pickList : new PickListTemp()), "UTF-8"));
            // The parser's result type is inferred from the return type, MizeResponse.
            return new JSONParser<>().covertJsonToDomain(networkResponse.getData());
        } catch (Exception e) {
            // The concatenation turns a null exception message into the text "null", so Log.e
            // always gets a non-null string.
            Log.e("CartCheckout", "" + e.getMessage());
        }
        return null;
    }
}
