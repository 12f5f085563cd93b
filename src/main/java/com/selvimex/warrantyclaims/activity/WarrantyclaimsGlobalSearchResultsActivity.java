package com.selvimex.warrantyclaims.activity;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Search of warranty claims from the inbox (extras type_of_search, entityName Claim, sb_name,
 * INBOX_JSON): the keyword search of GlobalSearchResultDisplayActivity on that entity.
 */
public class WarrantyclaimsGlobalSearchResultsActivity extends GlobalSearchResultDisplayActivity {
}
