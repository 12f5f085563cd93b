package com.selvimex.androidutils.cart;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;
import com.selvimex.domain.partscatalog.PickListTemp;

/**
 * Saves the signed-in user's cart: the pick list is stored for the tenant in the cart database
 * (ProductDetailsDataSource), added when the tenant has none yet, else updated.
 */
public class CartActionHandler {

    private static CartActionHandler instance = new CartActionHandler();

    public static CartActionHandler getInstance() {
        return instance;
    }

    public void saveToCart(PickListTemp pickList, AppCompatActivity activity, String action) {
        ProductDetailsDataSource dataSource = ProductDetailsDataSource.getInstance();
        dataSource.createDbHelper(activity);
        dataSource.open();
        String tenantCode = CommonUtilities.getInstance().getTenantCode(activity);
        if (dataSource.getPickList(tenantCode) == null)
            dataSource.addToCartList(tenantCode, pickList);
        else
            dataSource.updateCartList(tenantCode, pickList);
    }
}
