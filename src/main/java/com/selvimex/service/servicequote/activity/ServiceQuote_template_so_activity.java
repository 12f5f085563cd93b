package com.selvimex.service.servicequote.activity;

import android.os.Bundle;

import com.selvimex.androidutils.Utils;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;

/**
 * The service quote screen: the service order screen on a ServiceQuote entity (it leaves out the
 * requester card for quotes, and the save goes to /servicequote/save).
 */
public class ServiceQuote_template_so_activity extends ServiceOrder_template_so {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order screen heads and sums up the data controller's record; the quote launches
        // (inbox, search) hand the quote as DOMAIN_OBJECT only, so it is put there first.
        if (getIntent().getStringExtra("DOMAIN_OBJECT") != null)
            MZDataController.getInstance().setServiceOrderDomain(getIntent().getStringExtra("DOMAIN_OBJECT"));
        // Its pages are the service order's definition, which the inbox and search launches hand;
        // the overview's New hands the quote's, which may not be stored, and the screen would then
        // take the shared section store, holding the last screen's (a Cancel's reasons form).
        if (getIntent().getStringExtra("META_JSON") == null)
            getIntent().putExtra("META_JSON", new OfflineDataHelper().getEntityFromDB(this, Utils.getInstance().getMetaStorageName(this, "SERVICE_ORDER") + "_META_JSON"));
        super.onCreate(savedInstanceState);
    }
}
