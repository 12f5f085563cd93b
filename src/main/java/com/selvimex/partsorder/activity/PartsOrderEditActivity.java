package com.selvimex.partsorder.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * Edits a parts order (the Bluestar flow): the order and its section groups come through
 * MZDataController; the edited order, mode and field errors go back the same way.
 */
public class PartsOrderEditActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "PURCHASE_ORDER";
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
