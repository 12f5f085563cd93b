package com.selvimex.pdi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.pdi.fragment.NestedFieldGroupFragment;

/**
 * Shows the questions of a field group of an inspection form (extras NESTED_FIELD_LIST_ALIAS_ID:
 * the group's alias, FORM_STATUS). The answers are kept in the form itself; going back returns
 * RESULT_OK so the page shows them.
 */
public class FormNestedFieldGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            NestedFieldGroupFragment fragment = new NestedFieldGroupFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }
}
