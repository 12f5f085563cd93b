/*
 * Builds the customer section page in code, with no layout file. The host activity's current
 * customer becomes a single text row of up to five lines under the section title, and the whole
 * list sits inside a scroll view.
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
 * Customer 360 customer section: code, name, type, reference and whether the customer is active.
 */
public class Customer360BusinessEntityDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = Customer360Sections.newSection(getActivity(), getString(R.string.label_customer_360));
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        // With no customer the page shows only its title, not a no-records row.
        if (customer != null) {
            StringBuilder text = new StringBuilder();
            Customer360Sections.appendLine(text, customer.getCode());
            // The name of the first localized entry wins; the plain name is used only when that
            // list is null or empty.
            Customer360Sections.appendLine(text, customer.getIntl() != null && !customer.getIntl().isEmpty() ? customer.getIntl().get(0).getName() : customer.getName());
            Customer360Sections.appendLine(text, Customer360ViewActivity.getInstance().getNameFromCatalog("CustomerBusinessEntityType", customer.getTypeCode()));
            Customer360Sections.appendLine(text, customer.getBusinessEntityReference());
            Customer360Sections.appendLine(text, customer.getIsActive());
            // appendLine has already dropped blank values, so a customer without a reference gets
            // four lines, not five.
            Customer360Sections.addRow(list, text.toString());
        }
        return Customer360Sections.wrap(list);
    }
}
