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
 * Customer 360 attachments section: the customer record holds no attachments, so the page says
 * there are none.
 */
public class Customer360AttachmentsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = Customer360Sections.newSection(getActivity(), getString(R.string.LOCALE_LABEL_ATTACHMENTS));
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        Customer360Sections.addRow(list, getString(R.string.label_no_records));
        return Customer360Sections.wrap(list);
    }
}
