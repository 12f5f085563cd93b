package com.selvimex.partsorder.activity;

import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;

/**
 * A parts order's screen: its sections (the parts order definition, META_JSON or the one stored
 * for PURCHASE_ORDER) drawn over the order (DOMAIN_OBJECT); an opened saved order becomes a recent one.
 */
public class PartsOrder_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "PURCHASE_ORDER";
        super.onCreate(savedInstanceState);
        // Only saved orders, which have an id, are recorded in the get-started screen's recents list.
        PurchaseOrder order = getGson().fromJson(domObjJSonString, PurchaseOrder.class);
        if (order != null && order.getId() != null)
            new OfflineDataHelper().saveOrUpdateToRecents(this, "" + order.getId(), SB_NAME,
                    OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, order.getCreatedDate(), null);
    }
}
