package com.selvimex.service.serviceorder.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Clock-in / clock-out screen of a technician: the report-time screen on the so_clk_meta.json
 * definition (SB_SO_CLK), saving the ResourceActivity through /resourceActivity.
 */
public class SOClokActivity extends SOReportTimeActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SB_NAME = getIntent().getStringExtra("sb_name") != null ? getIntent().getStringExtra("sb_name") : "SB_SO_CLK";
    }
}
