/*
 * Builds a plain list of address lines from the entity held by CustomerNewActivity, followed by a
 * button that opens the full address page. The lines are built only in onCreateView, so changes to
 * the entity show up only when this view is created again.
 */
package com.selvimex.components.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.androidutils.R;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;

/**
 * The customer's addresses when the editor runs without its view pager: one line per address
 * of CustomerNewActivity's entity; the button opens the address page in R.id.customer_result.
 */
public class CustomerAddressListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // Requires a live CustomerNewActivity, because getInstance returns null once that activity
        // is destroyed.
        BusinessEntity businessEntity = CustomerNewActivity.getInstance().getBusinessEntity();
        if (businessEntity != null && businessEntity.getAddresses() != null) {
            for (BusinessEntityAddress beAddress : businessEntity.getAddresses()) {
                // Entries without an EntityAddress are skipped rather than shown as an empty line.
                EntityAddress address = beAddress.getEntityAddress();
                if (address != null) {
                    TextView line = new TextView(getActivity());
                    // Missing parts become empty strings and the separators stay, so address1
                    // null, city "X", zip "1" gives ", X 1".
                    line.setText((address.getAddress1() != null ? address.getAddress1() : "") + ", "
                            + (address.getCity() != null ? address.getCity() : "") + " " + (address.getZip() != null ? address.getZip() : ""));
                    root.addView(line);
                }
            }
        }
        Button addressButton = new Button(getActivity());
        addressButton.setText(R.string.STRING_ADDRESS_DETAILS);
        addressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a fresh transaction to NavigationHandler, targeting R.id.customer_result,
                // the container the address page is meant to appear in.
                NavigationHandler.getInstance().navigateToFragment(R.id.customer_result, getFragmentManager(),
                        getFragmentManager().beginTransaction(), new CustomerAddressFragment());
            }
        });
        root.addView(addressButton);
        return root;
    }
}
