package com.selvimex.serviceplan.meta.activity;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;

/**
 * Search of service plans and plan registrations from their inboxes (extras type_of_search,
 * entityName, sb_name, INBOX_JSON): the keyword search of GlobalSearchResultDisplayActivity.
 */
public class ServicePlanGlobalSearchActivity extends GlobalSearchResultDisplayActivity {
}
