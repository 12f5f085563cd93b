package com.selvimex.channelconnect.fragment;

/**
 * The quick view as the second page of the custom home pager: the user swipes back to the grid,
 * so it shows no back arrow.
 */
public class CustomQuickViewFragment extends QuickViewFragment {

    @Override
    protected boolean showsBackArrow() {
        return false;
    }
}
