package com.selvimex.partsorder.activity;

import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity;

/**
 * A parts order's screen: its sections (the parts order definition, META_JSON or the one stored
 * for PURCHASE_ORDER) drawn over the order (DOMAIN_OBJECT).
 */
public class PartsOrder_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "PURCHASE_ORDER";
        super.onCreate(savedInstanceState);
    }
}
