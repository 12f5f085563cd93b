package com.selvimex.service.serviceorder.activity;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Search of service orders from the inbox (extras type_of_search, entityName ServiceOrder,
 * sb_name, INBOX_JSON): the keyword search of GlobalSearchResultDisplayActivity on that entity.
 */
public class ServiceOrderGlobalSearchActivity extends GlobalSearchResultDisplayActivity {
}
