/*
 * Builds the related section page: one row naming the customer's parent entity, or a no-records
 * row.
 */
package com.selvimex.customer360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.selvimex.customer360.R;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.domain.businessentity.BusinessEntity;

/**
 * Customer 360 related section: the customer's parent entity (code and type).
 */
public class Customer360RelatedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = Customer360Sections.newSection(getActivity(), getString(R.string.label_related));
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        // A parent is shown only when it exists and its code is non-empty; an empty code falls
        // through to the no-records row.
        if (customer != null && customer.getParentBE() != null && customer.getParentBE().getCode() != null && !customer.getParentBE().getCode().isEmpty()) {
            // For example, parent code P100 with type code DEALER gives the row "P100 (DEALER)".
            Customer360Sections.addRow(list, customer.getParentBE().getCode() + " (" + customer.getParentBE().getTypeCode() + ")");
        } else {
            Customer360Sections.addRow(list, getString(R.string.label_no_records));
        }
        return Customer360Sections.wrap(list);
    }
}
