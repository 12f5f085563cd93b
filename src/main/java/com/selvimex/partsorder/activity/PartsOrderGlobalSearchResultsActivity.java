package com.selvimex.partsorder.activity;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Search of parts orders (extras type_of_search, entityName PurchaseOrder, sb_name, INBOX_JSON):
 * the keyword search of GlobalSearchResultDisplayActivity on that entity; a found order opens as a
 * parts order.
 */
public class PartsOrderGlobalSearchResultsActivity extends GlobalSearchResultDisplayActivity {

    @Override
    protected String getSBName() {
        return "PURCHASE_ORDER";
    }
}
