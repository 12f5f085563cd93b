/*
 * Shows the support e-mail address from resources as a tappable TextView built in code, without a
 * layout file.
 */
package com.selvimex.channelconnect.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.bluestar.R;

/**
 * The profile host's Contact Us page: the support e-mail address, which opens the mail app.
 */
public class ContactUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView contact = new TextView(getActivity());
        final String email = getString(R.string.contactUs_emailId);
        contact.setText(email);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI narrows the choice to e-mail apps and fills in
                // the recipient.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
            }
        });
        return contact;
    }
}
