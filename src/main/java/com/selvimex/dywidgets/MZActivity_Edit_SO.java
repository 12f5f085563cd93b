package com.selvimex.dywidgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.selvimex.Constants;
import com.selvimex.components.globalsearch.MZGlobalSearchActivity;

/**
 * Record screen of the edit kind (inspection, plan, registration, support, report time, reasons,
 * shipment): section buttons go to performButtonClick, the add control of an actions-type
 * section to performAddAction.
 */
public class MZActivity_Edit_SO extends MZBaseDyActivity {
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performButtonClick(v);
        }
    };

    public void performButtonClick(View view) {
    }

    public void performAddAction(View view) {
    }

    // Searches the pick lists of the entity type ("Product Support", "Parts Support"); the chosen
    // one comes back as "item_selected" (request IMPORT_PICKLIST).
    public void launchPickList(Activity activity, String entityType) {
        Intent intent = new Intent(activity, MZGlobalSearchActivity.class);
        intent.putExtra("entityName", "PickList");
        intent.putExtra("type_of_search", "global_search");
        intent.putExtra("search_text", entityType);
        activity.startActivityForResult(intent, Constants.IMPORT_PICKLIST);
    }

    // A parts order whose items are imported comes back as "importOrders" (request IMPORT_ORDERS).
    public void openOrderForImport() {
        startActivityForResult(new Intent(this, ImportItemsActivity.class).putExtra(Constants.IMPORT_TYPE, Constants.IMPORT_ORDERS), Constants.IMPORT_ORDERS);
    }

    // A parts return whose items are imported comes back as "importReturns" (request IMPORT_RETURNS).
    public void openReturnForImport() {
        startActivityForResult(new Intent(this, ImportItemsActivity.class).putExtra(Constants.IMPORT_TYPE, Constants.IMPORT_RETURNS), Constants.IMPORT_RETURNS);
    }
}
