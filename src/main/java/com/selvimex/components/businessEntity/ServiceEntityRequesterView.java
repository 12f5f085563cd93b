/*
 * Builds a read-only vertical block of text lines from a ServiceEntityRequester. Lines are added
 * in a fixed order: the name with the code, then the contact's name, phone and e-mail, then the
 * address. Blank parts are dropped and a line with no text is hidden.
 */
package com.selvimex.components.businessEntity;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.serviceentity.ServiceEntityRequester;

/**
 * Shows the requester of a service record ("serviceentityrequester" field): name and code, the
 * contact's name, phone and e-mail, and the address. Read only in every mode.
 */
public class ServiceEntityRequesterView {
    AppCompatActivity mzContext;
    ServiceEntityRequester requester;

    public ServiceEntityRequesterView(AppCompatActivity mzContext, ServiceEntityRequester requester) {
        this.mzContext = mzContext;
        this.requester = requester;
    }

    /**
     * idNum becomes the layout's id so the caller can find the block again; mode does not change
     * anything in what this method builds.
     */
    public View getView(int mode, int idNum) {
        LinearLayout layout = new LinearLayout(mzContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(idNum);
        // setPadding takes raw pixels, so the inset does not scale with screen density.
        layout.setPadding(16, 8, 16, 8);
        // Without a requester the caller still gets an empty, padded layout with the id, never
        // null.
        if (requester == null) {
            return layout;
        }
        // Only the first line is bold. If name is "A" and code is blank, it reads "A"; if both are
        // blank, the line is hidden.
        TextView name = addLine(layout, join(" - ", requester.getName(), requester.getCode()));
        name.setTypeface(null, Typeface.BOLD);
        if (requester.getContact() != null) {
            addLine(layout, join(" ", requester.getContact().getFirstName(), requester.getContact().getLastName()));
            addLine(layout, requester.getContact().getPhone());
            addLine(layout, requester.getContact().getEmail());
        }
        if (requester.getAddress() != null) {
            // Blank address parts are skipped together with their separators, so parts "A", null,
            // "B", " " give "A, B".
            addLine(layout, join(", ", requester.getAddress().getAddress1(), requester.getAddress().getAddress2(),
                    requester.getAddress().getCity(), requester.getAddress().getZip()));
        }
        return layout;
    }

    private TextView addLine(LinearLayout layout, String text) {
        TextView line = new TextView(mzContext);
        line.setText(text != null ? text : "");
        // A hidden line is still added to the layout, so the children keep the same count and
        // order whatever data is present.
        line.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        layout.addView(line);
        return line;
    }

    /**
     * Trims each non-blank part and puts the separator only between kept parts, so the result has
     * no leading or trailing separator and is "" when every part is blank.
     */
    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part.trim());
            }
        }
        return text.toString();
    }
}
