package com.selvimex.pdi.fragment;

import com.selvimex.entityactivity.fragments.EASearchResultFragment;

/**
 * The activity timeline (e-mails, calls, comments, attachments) of the open inspection, shown in
 * the inspection screen with its entityCode, entityType and entityStatus.
 */
public class InspectionEASearchResultFragment extends EASearchResultFragment {
}
