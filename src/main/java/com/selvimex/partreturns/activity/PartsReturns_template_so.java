package com.selvimex.partreturns.activity;

import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity;

/**
 * A parts return's screen: its sections (the parts return definition, META_JSON or the one stored
 * for SB_RETURNS) drawn over the return (DOMAIN_OBJECT).
 */
public class PartsReturns_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SB_RETURNS";
        super.onCreate(savedInstanceState);
    }
}
