package com.selvimex.components.globalsearch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.common.SBNavUtils;
import com.selvimex.components.R;
import com.selvimex.components.common.MZDatabaseHelper;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;

/**
 * The global search screen: its action bar holds the keyword field and buttons
 * (mz_global_search_action_bar), its body (display_result) the keyword screen
 * (MZSearchKeyWordsFragment) or, when a search request comes with the extras, the results
 * (MZGlobalSearchResultsFragment). Extras: entityName, type_of_search (global_search),
 * search_request, sb_name, launch_sb_name, SELECTED_LOOKUP_TAB_ITEM, INBOX_JSON, BRANDING_JSON.
 * A tapped result opens the record: a customer in Customer 360, another record through its smart
 * block (launch_sb_name); else it goes back to the caller as "item_selected".
 */
public class MZGlobalSearchActivity extends AppCompatActivity {
    private static MZGlobalSearchActivity instance;
    private MZDatabaseHelper dbHelper;

    public static MZGlobalSearchActivity getMZGlobalSearchActivityInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInstance();
        dbHelper = new MZDatabaseHelper(this, "mz_inbox_database.db");
        setContentView(R.layout.mz_global_search_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            View customView = LayoutInflater.from(this).inflate(R.layout.mz_global_search_action_bar, null);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            if (extras.getString("type_of_search") == null) {
                extras.putString("type_of_search", "global_search");
            }
            Fragment fragment = extras.getString("search_request") != null ? new MZGlobalSearchResultsFragment() : new MZSearchKeyWordsFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().replace(R.id.display_result, fragment).commit();
        }
    }

    protected void setInstance() {
        instance = this;
    }

    public MZDatabaseHelper getMZDbHelper() {
        return dbHelper;
    }

    public void showDetails(HomeList selectedListItem) {
        String id = attributeValue(selectedListItem, "master_Id", "id");
        String entityName = getIntent().getStringExtra("entityName") != null ? getIntent().getStringExtra("entityName").toLowerCase() : "";
        if (!entityName.contains("contact") && (entityName.contains("customer") || entityName.contains("businessentity"))) {
            Bundle extras = new Bundle();
            extras.putString("CUSTOMER_ID", id);
            extras.putString("CUSTOMER_REF", attributeValue(selectedListItem, "master_Code", "code"));
            new SBNavUtils().openCustomer360View(this, extras);
        } else if (getIntent().getStringExtra("launch_sb_name") != null) {
            new SBNavUtils().openItemFromSB(this, getIntent().getStringExtra("launch_sb_name"), id, 0,
                    attributeValue(selectedListItem, "master_EntityStatus", "master_Status"));
        } else {
            Intent result = new Intent();
            result.putExtra("item_selected", new Gson().toJson(selectedListItem));
            setResult(RESULT_OK, result);
            finish();
        }
    }

    private String attributeValue(HomeList item, String name, String otherName) {
        if (item != null && item.getAttributes() != null) {
            for (Attributes attribute : item.getAttributes()) {
                if (name.equalsIgnoreCase(attribute.getName()) || otherName.equalsIgnoreCase(attribute.getName())) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }
}
