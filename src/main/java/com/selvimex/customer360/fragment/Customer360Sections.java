/*
 * Static helpers shared by the section fragments. newSection starts a vertical list with a bold
 * title as its first child, addRow and appendLine add the text, and wrap puts the finished list in
 * a scroll view. Each fragment calls them in that order and returns the wrapped view.
 */
package com.selvimex.customer360.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the plain views of the Customer 360 section pages: a titled list of text rows.
 */
class Customer360Sections {

    static LinearLayout newSection(Context context, String title) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Padding values are in pixels, so the spacing varies with screen density.
        list.setPadding(16, 16, 16, 16);
        list.setBackgroundColor(0xFFFFFFFF);
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextSize(18);
        header.setTypeface(null, Typeface.BOLD);
        list.addView(header);
        return list;
    }

    static TextView addRow(LinearLayout list, String text) {
        TextView row = new TextView(list.getContext());
        row.setPadding(0, 12, 0, 12);
        row.setText(text);
        list.addView(row);
        return row;
    }

    /**
     * Skips null or blank values and puts a newline only between the kept ones: appending "A",
     * null, "  ", "B" gives "A\nB".
     */
    static void appendLine(StringBuilder text, String value) {
        if (value != null && !value.trim().isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(value);
        }
    }

    /**
     * The scroll view is what each fragment returns from onCreateView.
     */
    static ScrollView wrap(LinearLayout list) {
        ScrollView scrollView = new ScrollView(list.getContext());
        scrollView.setBackgroundColor(0xFFFFFFFF);
        scrollView.addView(list);
        return scrollView;
    }
}
