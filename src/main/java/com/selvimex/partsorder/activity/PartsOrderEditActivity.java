package com.selvimex.partsorder.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selvimex.dywidgets.MZDataController;
import com.selvimex.dywidgets.MZGroupEditActivity;
import com.selvimex.partsorder.common.PartsRecordSave;

/**
 * Edits a parts order (the Bluestar flow) through MZGroupEditActivity; opened from the inbox as
 * the order's own screen, it is headed by the order's code and status and offers the menu of
 * PartsOrder_template_so (save, submit, new shipment).
 */
public class PartsOrderEditActivity extends MZGroupEditActivity {

    public PartsOrderEditActivity() {
        super("PURCHASE_ORDER");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // a new order from the cart: the order handed through MZDataController gets the cart lines
        String order = PartsOrder_template_so.withCartLines(this, MZDataController.getInstance().getDomObjJSonString());
        if (order != null)
            MZDataController.getInstance().setDomObjJSonString(order);
        super.onCreate(savedInstanceState);
        PartsRecordSave.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return PartsOrder_template_so.onCreateOrderMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return PartsOrder_template_so.onOrderMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
