package com.selvimex.partsorder.activity;

import android.os.Bundle;

import com.selvimex.common.SBNavUtils;
import com.selvimex.dywidgets.MZActivity;
import com.selvimex.domain.partscatalog.PickListItem;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.domain.purchaseorder.PurchaseOrderItem;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A parts order's screen: its sections (the parts order definition, META_JSON or the one stored
 * for PURCHASE_ORDER) drawn over the order (DOMAIN_OBJECT); an opened saved order becomes a recent one.
 */
public class PartsOrder_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "PURCHASE_ORDER";
        // A new order from the cart (FROM_CART, PICK_LIST_JSON) gets the cart lines as SBNavUtils adds them to an opened order.
        SBNavUtils navUtils = new SBNavUtils();
        List<PickListItem> cartItems = navUtils.getCartItemsListToAdd(getIntent().getExtras());
        if (cartItems != null) {
            PurchaseOrder newOrder = getGson().fromJson(getIntent().getStringExtra("DOMAIN_OBJECT"), PurchaseOrder.class);
            List<PurchaseOrderItem> orderItems = new ArrayList<>();
            for (PickListItem item : cartItems)
                orderItems.add(navUtils.getPickListItemObj(item));
            newOrder.setOrderItems(orderItems);
            domObjJSonString = getGson().toJson(newOrder);
        }
        super.onCreate(savedInstanceState);
        // Only saved orders, which have an id, are recorded in the get-started screen's recents list.
        PurchaseOrder order = getGson().fromJson(domObjJSonString, PurchaseOrder.class);
        if (order != null && order.getId() != null)
            new OfflineDataHelper().saveOrUpdateToRecents(this, "" + order.getId(), SB_NAME,
                    OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, order.getCreatedDate(), null);
    }
}
