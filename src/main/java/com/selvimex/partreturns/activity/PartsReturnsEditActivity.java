package com.selvimex.partreturns.activity;

import com.selvimex.dywidgets.MZGroupEditActivity;

/**
 * Edits a parts return (the Bluestar flow) through MZGroupEditActivity.
 */
public class PartsReturnsEditActivity extends MZGroupEditActivity {

    public PartsReturnsEditActivity() {
        super("SB_RETURNS");
    }
}
