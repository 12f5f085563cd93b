/*
 * Builds its content view in code: a single FrameLayout with id R.id.contact_result, into which
 * the contact fragment is placed with the activity's extras as its arguments. Other code reaches
 * the activity through the static instance and can set responseBusinessEntityContact there. finish
 * turns that field into the result for the caller.
 */
package com.selvimex.components.contact;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.domain.businessentity.BusinessEntityContact;

/**
 * Hosts ContactNeworEditFragment, which creates or edits a business-entity contact (extras, handed
 * to the fragment: "contact" JSON of the contact to edit, "service_url", "typeCode", "code",
 * IS_EMAIL_EDITABLE, HIDE_CERTIFICATE, ACTION_BAR_NAME). The contact saved last goes back to the
 * caller as "contact" (RESULT_OK).
 */
public class ContactNeworEditActivity extends AppCompatActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points to this activity, so a
     * newer instance stays reachable; getInstance returns null when no activity is live.
     */
    private static ContactNeworEditActivity instance;

    public Typeface typeFace;
    /**
     * Read only in finish; while it is null the activity closes without a result of its own, so
     * the caller sees RESULT_CANCELED.
     */
    public BusinessEntityContact responseBusinessEntityContact;

    public static ContactNeworEditActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        FrameLayout container = new FrameLayout(this);
        // The id must match the container passed to replace below, or the fragment would have no
        // place in the view tree.
        container.setId(R.id.contact_result);
        setContentView(container);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("ACTION_BAR_NAME");
            getSupportActionBar().setTitle(title != null ? title : getString(R.string.label_contact));
        }
        // After a recreation the FragmentManager restores the existing fragment itself; adding
        // another here would stack two editors in the container.
        if (savedInstanceState == null) {
            ContactNeworEditFragment fragment = new ContactNeworEditFragment();
            // An empty bundle stands in for missing extras, so the fragment always receives a
            // non-null arguments bundle.
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.contact_result, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Goes through the overridden finish, so the up arrow also returns a saved contact.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // The result must be set before super.finish; once the activity is finishing, the caller
        // would not receive a result set later.
        if (responseBusinessEntityContact != null) {
            Intent result = new Intent();
            result.putExtra("contact", new Gson().toJson(responseBusinessEntityContact));
            setResult(RESULT_OK, result);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
