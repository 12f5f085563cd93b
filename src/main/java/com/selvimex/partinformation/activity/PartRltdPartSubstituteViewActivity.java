/*
 * Sets up the substitute screen. It builds a custom action-bar view with a title and a close
 * control, then places a summary fragment and a details fragment into their containers through
 * NavigationHandler. The close TextView is stored in a public static field, reachable from other
 * classes while the screen lives, and onDestroy clears it.
 */
package com.selvimex.partinformation.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.partinformation.fragments.PartRltdPartSubstituteViewSummaryFragment;
import com.selvimex.partinformation.fragments.PartRltdSubstituteViewFragment;
import com.selvimex.partscatalog.R;

/**
 * View of one part substitute (the one PartRelatedPartsubstDetails holds): its summary on top and
 * its details, or comments, below; the menu deletes, edits or copies it.
 */
public class PartRltdPartSubstituteViewActivity extends AppCompatActivity {

    public static TextView txtcrossimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_substitute_view);
        ActionBar actionBar = getSupportActionBar();
        // Inflated with a null parent, so layout params declared on the custom view's root in XML
        // are not applied.
        View customView = getLayoutInflater().inflate(R.layout.partinfo_actionbar_custom, null);
        ((TextView) customView.findViewById(R.id.txt_actionbar_title)).setText(R.string.partsubstitute);
        txtcrossimg = (TextView) customView.findViewById(R.id.txtcrossimg);
        txtcrossimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without an action bar the custom view is never shown, but txtcrossimg is still set and
        // the branding colour is still applied to the view.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        CXBranding.getInstance().setActionBarColor(this, customView);
        // New fragments are passed on every onCreate, including one after recreation with a saved
        // state.
        NavigationHandler.getInstance().navigateToFragment(R.id.partsubst_container, getSupportFragmentManager(),
                getSupportFragmentManager().beginTransaction(), new PartRltdPartSubstituteViewSummaryFragment());
        NavigationHandler.getInstance().navigateToFragment(R.id.container_subsframe, getSupportFragmentManager(),
                getSupportFragmentManager().beginTransaction(), new PartRltdSubstituteViewFragment());
    }

    @Override
    protected void onDestroy() {
        // Clears the static only when it still belongs to this activity, so a newer instance's
        // view, set in its own onCreate, is not wiped when an older instance is destroyed
        // afterwards.
        if (txtcrossimg != null && txtcrossimg.getContext() == this) {
            txtcrossimg = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.part_substitute_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
}
