/*
 * Builds the contact section page and lets each contact be edited. onCreateView copies the
 * customer's contact list into contacts, and showContacts turns that list into a text row plus an
 * Edit button per contact. A click stores the list position in editedPosition and opens the edit
 * screen with the contact as JSON. onActivityResult then parses the returned contact, swaps it
 * into both contacts and the customer's own list, and redraws.
 */
package com.selvimex.customer360.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.components.contact.ContactNeworEditActivity;
import com.selvimex.customer360.R;
import com.selvimex.customer360.activity.Customer360ViewActivity;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityContact;
import com.selvimex.domain.common.EntityContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Customer 360 contact section: the customer's contacts (those its contact search counts, listed
 * from the customer's record, which keeps their ids); each can be edited in ContactNeworEditActivity,
 * and the saved contact replaces it in the list.
 */
public class Customer360ContactDetailsFragment extends Fragment {
    /**
     * Request code given to startActivityForResult, so onActivityResult acts only on this
     * fragment's edit screen.
     */
    private static final int EDIT_CONTACT = 3601;
    private final List<BusinessEntityContact> contacts = new ArrayList<BusinessEntityContact>();
    /**
     * Stays -1 until an edit starts; onActivityResult ignores a result unless this points inside
     * contacts.
     */
    private int editedPosition = -1;
    /**
     * Child 0 is the section title from newSection; showContacts keeps it and rebuilds every child
     * after it.
     */
    private LinearLayout list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = Customer360Sections.newSection(getActivity(), getString(R.string.label_contact));
        Customer360ViewActivity host = Customer360ViewActivity.getInstance();
        // Cleared first because onCreateView runs again whenever the view is recreated; without
        // this the contacts would be listed twice.
        contacts.clear();
        if (host.getBusinessEntityObj() != null && host.getBusinessEntityObj().getBeContact() != null) {
            // These are the same contact objects as in the customer's list, which lets
            // onActivityResult find the old one there again.
            contacts.addAll(host.getBusinessEntityObj().getBeContact());
        }
        showContacts();
        return Customer360Sections.wrap(list);
    }

    private void showContacts() {
        while (list.getChildCount() > 1) {
            list.removeViewAt(1);
        }
        for (int i = 0; i < contacts.size(); i++) {
            EntityContact contact = contacts.get(i).getEntityContact();
            // A contact without an EntityContact gets no row or button, but i still counts it, so
            // each button's position stays its index in contacts.
            if (contact == null) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            // A missing name part becomes empty text; with both missing the result is a single
            // space, which appendLine drops as blank.
            Customer360Sections.appendLine(text, (contact.getFirstName() != null ? contact.getFirstName() : "") + " "
                    + (contact.getLastName() != null ? contact.getLastName() : ""));
            Customer360Sections.appendLine(text, contact.getPhone());
            Customer360Sections.appendLine(text, contact.getEmail());
            Customer360Sections.addRow(list, text.toString());
            final int position = i;
            Button edit = new Button(getActivity());
            edit.setText(R.string.label_edit);
            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editContact(position);
                }
            });
            list.addView(edit);
        }
    }

    private void editContact(int position) {
        editedPosition = position;
        BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
        Bundle extras = new Bundle();
        // The edit screen receives the whole BusinessEntityContact as Gson JSON, along with the
        // save service path and, when known, the customer's type code and code.
        extras.putString("contact", new Gson().toJson(contacts.get(position)));
        extras.putString("service_url", "/beContact/save");
        if (customer != null) {
            extras.putString("typeCode", customer.getTypeCode());
            extras.putString("code", customer.getCode());
        }
        Intent intent = new Intent(getActivity(), ContactNeworEditActivity.class);
        intent.putExtras(extras);
        startActivityForResult(intent, EDIT_CONTACT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every guard must hold; a stale position outside contacts is ignored instead of throwing
        // IndexOutOfBoundsException.
        if (requestCode == EDIT_CONTACT && resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("contact") != null
                && editedPosition >= 0 && editedPosition < contacts.size()) {
            BusinessEntityContact saved = new Gson().fromJson(data.getStringExtra("contact"), BusinessEntityContact.class);
            // set returns the contact it replaced, which is used next to locate that contact in
            // the customer's list.
            BusinessEntityContact old = contacts.set(editedPosition, saved);
            BusinessEntity customer = Customer360ViewActivity.getInstance().getBusinessEntityObj();
            // contains and indexOf compare with equals; when the old contact is found, the
            // customer's record holds the saved one too, so a later onCreateView shows it.
            if (customer != null && customer.getBeContact() != null && customer.getBeContact().contains(old)) {
                customer.getBeContact().set(customer.getBeContact().indexOf(old), saved);
            }
            showContacts();
        }
    }
}
