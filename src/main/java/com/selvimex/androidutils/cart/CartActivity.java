package com.selvimex.androidutils.cart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.domain.partscatalog.PickListTemp;

/**
 * The cart (the bottom bar's cart icon): the tenant's pick list kept in the cart database
 * (ProductDetailsDataSource) listed by CartItemsViewAdapter, which edits and deletes its lines.
 * Checkout hands the lines back to the shell as the home screen takes a cart (FROM_CART,
 * PICK_LIST_JSON, IS_FROM_WITHOUT_LOGIN_CART), which starts a new parts order with them.
 */
public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ProductDetailsDataSource dataSource = ProductDetailsDataSource.getInstance();
        dataSource.createDbHelper(this);
        dataSource.open();
        PickListTemp cart = dataSource.getPickList(CommonUtilities.getInstance().getTenantCode(this));
        PickListDetails.getInstance().getPickList().setListItems(cart != null ? cart.getListItems() : null);
        ((ListView) findViewById(R.id.cart_items_list)).setAdapter(new CartItemsViewAdapter(this, PickListDetails.getInstance().getPickList().getListItems()));
        findViewById(R.id.btn_checkout).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("IS_FROM_WITHOUT_LOGIN_CART", true).putExtra("FROM_CART", true)
                    .putExtra("PICK_LIST_JSON", new Gson().toJson(PickListDetails.getInstance().getPickList())));
            finish();
        });
    }
}
