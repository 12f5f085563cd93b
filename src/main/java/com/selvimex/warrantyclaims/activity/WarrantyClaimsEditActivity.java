package com.selvimex.warrantyclaims.activity;

import com.selvimex.dywidgets.MZGroupEditActivity;

/**
 * Edits the sections of one warranty claim group (opened by WarrantyClaims_template_activity).
 */
public class WarrantyClaimsEditActivity extends MZGroupEditActivity {

    public WarrantyClaimsEditActivity() {
        super("SB_WARRANTY");
    }
}
