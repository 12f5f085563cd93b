package com.selvimex.warrantyclaims.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * Edits the sections of one warranty claim group (opened by WarrantyClaims_template_activity for
 * request 225). The edited domain JSON, mode and field errors go back through MZDataController.
 */
public class WarrantyClaimsEditActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SB_WARRANTY";
        MODE = getIntent().getIntExtra("MODE", 4);
        domObjJSonString = MZDataController.getInstance().getDomObjJSonString();
        super.onCreate(savedInstanceState);
        setErrorMsgMap(errorMsgMap);
    }

    @Override
    public void finish() {
        MZDataController.getInstance().setDomObjJSonString(domObjJSonString);
        MZDataController.getInstance().setMode(MODE);
        MZDataController.getInstance().setErrorMsgMap(getErrorMsgMap());
        setResult(Activity.RESULT_OK);
        super.finish();
    }
}
