package com.selvimex.partreturns.activity;

import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity;
import com.selvimex.domain.purchaseorder.PurchaseOrder;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;

/**
 * A parts return's screen: its sections (the parts return definition, META_JSON or the one stored
 * for SB_RETURNS) drawn over the return (DOMAIN_OBJECT); an opened saved return becomes a recent one.
 */
public class PartsReturns_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SB_RETURNS";
        super.onCreate(savedInstanceState);
        // Only saved returns, which have an id, are recorded in the get-started screen's recents list.
        PurchaseOrder order = getGson().fromJson(domObjJSonString, PurchaseOrder.class);
        if (order != null && order.getId() != null)
            new OfflineDataHelper().saveOrUpdateToRecents(this, "" + order.getId(), SB_NAME,
                    OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), domObjJSonString, order.getCreatedDate(), null);
    }
}
