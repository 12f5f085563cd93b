package com.selvimex.partsorder.common;

import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.uimodel.MZMetaSummary;

/**
 * Singleton holding the activity, container and drawer of the parts order screens; each init
 * opens the parts order get-started screen or inbox (see PartsInboxSpecs).
 */
public class PartsOrderSpecs extends PartsInboxSpecs {

    private static PartsOrderSpecs instance = new PartsOrderSpecs();

    public static String SB_NAME = "PURCHASE_ORDER";

    // The parts order screen definition, as stored by the meta download of SB_NAME.
    public MZMetaSummary purchaseOrderSummaryMetaObj;

    private PartsOrderSpecs() {
    }

    public static PartsOrderSpecs getInstance() {
        return instance;
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList) {
        initPartsOrderSpecs(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, null);
    }

    public void initPartsOrderSpecs(AppCompatActivity activityInstance, int container_ID, DrawerLayout mDrawerLayout, ExpandableListView mLeftDrawerList, Bundle data) {
        init(activityInstance, container_ID, mDrawerLayout, mLeftDrawerList, data, SB_NAME, "PurchaseOrderWQ",
                "com.selvimex.parts.PartsOrderOverViewFragment", "com.selvimex.partsorder.fragments.PartsOrderInboxFragment");
    }

    @Override
    protected void keepMeta(MZMetaSummary meta) {
        purchaseOrderSummaryMetaObj = meta;
    }
}
