package com.selvimex.dywidgets;

import com.selvimex.Constants;
import android.app.Activity;
import android.os.Bundle;

/**
 * Edits the sections of one group of a record (opened for request 225): the record comes through
 * MZDataController; the edited record, mode and field errors go back the same way.
 */
public class MZGroupEditActivity extends MZActivity_Edit_SO {

    private final String sbName;

    protected MZGroupEditActivity(String sbName) {
        this.sbName = sbName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = sbName;
        MODE = getIntent().getIntExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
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
