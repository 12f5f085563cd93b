package com.selvimex.partreturns.activity;

import android.app.Activity;
import android.os.Bundle;

import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.dywidgets.MZDataController;

/**
 * Edits a parts return (the Bluestar flow): the return and its section groups come through
 * MZDataController; the edited return, mode and field errors go back the same way.
 */
public class PartsReturnsEditActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SB_RETURNS";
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
