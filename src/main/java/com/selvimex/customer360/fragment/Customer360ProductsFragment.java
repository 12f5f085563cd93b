/*
 * Builds the products section page from the host activity's product list: one row per product, or
 * a single no-records row when the list is null or empty.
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
import com.selvimex.domain.product.ProductSerial;

import java.util.List;

/**
 * Customer 360 products section: model, serial number and warranty end dates of each product the
 * customer's product search found.
 */
public class Customer360ProductsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = Customer360Sections.newSection(getActivity(), getString(R.string.label_products));
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        // The list is read from the host activity, not from the customer record.
        List<ProductSerial> products = Customer360ViewActivity.getInstance().getProductSerialList();
        if (products == null || products.isEmpty()) {
            Customer360Sections.addRow(list, getString(R.string.label_no_records));
        } else {
            // Each product becomes one row; appendLine skips blank fields, so a product with no
            // extended warranty date shows three lines.
            for (ProductSerial product : products) {
                StringBuilder text = new StringBuilder();
                Customer360Sections.appendLine(text, product.getModel());
                Customer360Sections.appendLine(text, product.getSerialNumber());
                Customer360Sections.appendLine(text, product.getStdWarrantyEndDate());
                Customer360Sections.appendLine(text, product.getExtWarrantyEndDate());
                Customer360Sections.addRow(list, text.toString());
            }
        }
        return Customer360Sections.wrap(list);
    }
}
