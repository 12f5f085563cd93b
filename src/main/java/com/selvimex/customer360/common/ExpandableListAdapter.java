/*
 * Backs an expandable list with a header list and a map from header text to child strings.
 * Children are found by header text, so two sections with the same text share one child list.
 * Group and child views are built fresh on every call as bold or indented TextViews. The headers
 * at positions 1 and 2 show the contact and product counts read from the Customer 360 activity
 * through its static instance, so the header order must match those positions.
 */
package com.selvimex.customer360.common;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.customer360.activity.Customer360ViewActivity;

import java.util.HashMap;
import java.util.List;

/**
 * The Customer 360 sections (address, contacts, products, comments, attachments): a header per
 * section, with the counts the activity holds for contacts and products; a tapped header opens
 * the section.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final AppCompatActivity activity;
    private final List<String> listDataHeader;
    /**
     * Keyed by header text; a header with no entry counts as having zero children.
     */
    private final HashMap<String, List<String>> listDataChild;

    public ExpandableListAdapter(AppCompatActivity activity, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.activity = activity;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> children = listDataChild.get(listDataHeader.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // False matches the position-based ids above, which shift whenever headers or children are
        // added or removed.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = new TextView(activity);
        view.setPadding(24, 24, 24, 24);
        view.setTypeface(null, Typeface.BOLD);
        String header = listDataHeader.get(groupPosition);
        String count = null;
        // With no live activity instance, no count is read and the header shows its text alone.
        Customer360ViewActivity host = Customer360ViewActivity.getInstance();
        if (host != null) {
            // The position, not the header text, picks the count, so moving the contacts or
            // products header would show the wrong count. Example: contact count "3" gives
            // "Contacts (3)", while a null count leaves the bare header.
            if (groupPosition == 1) {
                count = host.getContactInfoCount();
            } else if (groupPosition == 2) {
                count = host.getProductsCount();
            }
        }
        view.setText(count != null ? header + " (" + count + ")" : header);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = new TextView(activity);
        view.setPadding(48, 12, 12, 12);
        // String.valueOf shows a null child as the text "null" instead of throwing.
        view.setText(String.valueOf(getChild(groupPosition, childPosition)));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports itself selectable, so child click listeners receive taps.
        return true;
    }
}
