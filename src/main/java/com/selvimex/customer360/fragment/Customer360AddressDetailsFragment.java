/*
 * Builds its view from the customer held by the Customer 360 activity, using the
 * Customer360Sections helpers. It creates one section titled from a string resource, adds one row
 * per address and wraps the result before returning it. Each row's text is assembled line by line
 * from the address fields in a fixed order. State and country contribute only their names.
 */
package com.selvimex.customer360.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.customer360.R;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityAddressPhone;

/**
 * Customer 360 address section: each address of the customer (lines, city, state, postcode,
 * country, phones).
 */
public class Customer360AddressDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = Customer360Sections.newSection(getActivity(), getString(R.string.STRING_ADDRESS_DETAILS));
        BusinessEntity businessEntity = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        // With no customer loaded or no address list, the section is returned holding only its
        // title.
        if (businessEntity != null && businessEntity.getAddresses() != null) {
            for (BusinessEntityAddress beAddress : businessEntity.getAddresses()) {
                EntityAddress address = beAddress.getEntityAddress();
                // An address entry without an entity address is skipped entirely and adds no row.
                if (address == null) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                Customer360Sections.appendLine(text, address.getAddress1());
                Customer360Sections.appendLine(text, address.getAddress2());
                Customer360Sections.appendLine(text, address.getAddress3());
                Customer360Sections.appendLine(text, address.getCity());
                // State and country are objects; only their names are appended, and a missing
                // object passes null to appendLine.
                Customer360Sections.appendLine(text, address.getState() != null ? address.getState().getName() : null);
                Customer360Sections.appendLine(text, address.getZip());
                Customer360Sections.appendLine(text, address.getCountry() != null ? address.getCountry().getName() : null);
                // Phone numbers follow the postal lines, one appendLine each, in the list's order.
                if (address.getAddressPhones() != null) {
                    for (EntityAddressPhone phone : address.getAddressPhones()) {
                        Customer360Sections.appendLine(text, phone.getPhoneValue());
                    }
                }
                // One row is added per address, whatever the individual fields held.
                Customer360Sections.addRow(list, text.toString());
            }
        }
        // The filled list is returned through Customer360Sections.wrap rather than directly.
        return Customer360Sections.wrap(list);
    }
}
