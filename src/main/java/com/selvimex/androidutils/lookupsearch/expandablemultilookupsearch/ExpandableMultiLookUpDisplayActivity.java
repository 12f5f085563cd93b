package com.selvimex.androidutils.lookupsearch.expandablemultilookupsearch;

import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;

/**
 * The result list of an import lookup ("importlookup" field): the same search and pick as
 * LookupSearchResultDisplayActivity, opened for a lookup that fills several model keys at once.
 */
public class ExpandableMultiLookUpDisplayActivity extends LookupSearchResultDisplayActivity {
}
