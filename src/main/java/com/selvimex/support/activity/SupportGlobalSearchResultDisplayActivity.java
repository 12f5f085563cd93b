package com.selvimex.support.activity;

import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.support.meta.common.SupportSpecsMeta;

/**
 * Search of support requests from the support inbox (extra type_of_search): the keyword search of
 * GlobalSearchResultDisplayActivity on the support requests of the current support type; a tapped
 * row opens through SBNavUtils' support path.
 */
public class SupportGlobalSearchResultDisplayActivity extends GlobalSearchResultDisplayActivity {

    @Override
    protected String getEntityName() {
        return getIntent().getStringExtra("entityName") != null ? getIntent().getStringExtra("entityName") : "SupportRequest";
    }

    @Override
    protected String getSBName() {
        return SupportSpecsMeta.getInstance().supportTypeSrc;
    }
}
