package com.selvimex.service.serviceorder.activity;

import com.selvimex.dywidgets.MZGroupEditActivity;

/**
 * Edits the sections of one service order group (opened by ServiceOrder_template_so).
 */
public class ServiceOrderEditActivity extends MZGroupEditActivity {

    public ServiceOrderEditActivity() {
        super("SERVICE_ORDER");
    }
}
