package com.selvimex.partreturns.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selvimex.dywidgets.MZGroupEditActivity;
import com.selvimex.partsorder.common.PartsRecordSave;

/**
 * Edits a parts return (the Bluestar flow) through MZGroupEditActivity; opened from the inbox as
 * the return's own screen, it is headed by the return's code and status and saves or submits it
 * as PartsReturns_template_so does.
 */
public class PartsReturnsEditActivity extends MZGroupEditActivity {

    public PartsReturnsEditActivity() {
        super("SB_RETURNS");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PartsRecordSave.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return PartsReturns_template_so.onCreateReturnMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return PartsReturns_template_so.onReturnMenuItem(this, item) || super.onOptionsItemSelected(item);
    }
}
