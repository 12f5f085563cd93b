package com.selvimex.partreturns.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selvimex.dywidgets.MZActivity;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.partscatalog.R;
import com.selvimex.partsorder.common.PartsRecordSave;

/**
 * A parts return's screen: its sections (the parts return definition, META_JSON or the one stored
 * for SB_RETURNS) drawn over the return (DOMAIN_OBJECT), headed by its code and status; an opened
 * saved return becomes a recent one. Its menu saves or submits the return (PartsRecordSave).
 */
public class PartsReturns_template_so extends MZActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SB_NAME = "SB_RETURNS";
        super.onCreate(savedInstanceState);
        PartsRecordSave.show(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateReturnMenu(this, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onReturnMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /** The return screens' menu: Save and Submit. */
    public static boolean onCreateReturnMenu(MZBaseDyActivity screen, Menu menu) {
        screen.getMenuInflater().inflate(R.menu.parts_return_menu, menu);
        return true;
    }

    public static boolean onReturnMenuItem(MZBaseDyActivity screen, MenuItem item) {
        if (item.getItemId() == R.id.mode_save || item.getItemId() == R.id.mode_submit) {
            PartsRecordSave.save(screen, item.getItemId() == R.id.mode_submit);
            return true;
        }
        return false;
    }
}
