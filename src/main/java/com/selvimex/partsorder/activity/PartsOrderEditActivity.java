package com.selvimex.partsorder.activity;

import com.selvimex.dywidgets.MZGroupEditActivity;

/**
 * Edits a parts order (the Bluestar flow) through MZGroupEditActivity.
 */
public class PartsOrderEditActivity extends MZGroupEditActivity {

    public PartsOrderEditActivity() {
        super("PURCHASE_ORDER");
    }
}
