/*
 * Builds the address field as a vertical layout: the field label, one label-and-value row per
 * address part, then the field's error. Each row shows the record's value at mapModalKey plus "."
 * plus the part name. Unless the field is read-only, each edit is written back through writeValue,
 * and the returned domain helper is kept in the domUtils field that all four rows share.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

/**
 * Address field ("address"): the lines, city and zip of the address object under the field's
 * mapModalKey, each edited on its own row and written back under mapModalKey + "." + part.
 */
public class MZAddressView extends MZDynamicView {
    /**
     * PARTS and PART_LABELS are matched by index, so both arrays must keep the same order and
     * length.
     */
    private static final String[] PARTS = {"address1", "address2", "city", "zip"};
    private static final String[] PART_LABELS = {"Address Line 1", "Address Line 2", "City", "Zip"};
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;

    public MZAddressView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // The inflater is needed to build each part row from mz_field_layout.
        LayoutInflater inflater = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = new LinearLayout(mzContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setId(idNum);
        TextView title = new TextView(mzContext);
        title.setText(getLabelText(fieldObj));
        layout.addView(title);
        TextView errorText = new TextView(mzContext);
        // The error text is filled here but added after the loop, so it appears below the last
        // row.
        showError(mzContext, fieldObj, errorText);
        for (int i = 0; i < PARTS.length; i++) {
            // For example, a mapModalKey of "site.address" and the part "city" give
            // "site.address.city".
            final String partKey = getMapModalKey(fieldObj) + "." + PARTS[i];
            View row = inflater.inflate(R.layout.mz_field_layout, null);
            ((TextView) row.findViewById(R.id.mz_field_label)).setText(PART_LABELS[i]);
            EditText value = (EditText) row.findViewById(R.id.mz_field_value);
            // The rows get ids idNum+1 to idNum+4, so this field uses five consecutive ids
            // starting at idNum.
            value.setId(idNum + i + 1);
            // If domUtils is null, every row starts empty.
            String cur = domUtils != null ? domUtils.getValue(partKey) : null;
            // A stored text "null", in any letter case, is shown as an empty row.
            value.setText(cur != null && !cur.equalsIgnoreCase("null") ? cur : "");
            // A read-only row is disabled and has no watcher, so nothing in it is ever written
            // back.
            if (isReadOnly(mzContext, fieldObj)) {
                value.setEnabled(false);
            } else {
                value.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Storing the returned helper in the shared field means later edits in any
                        // row build on this write.
                        domUtils = writeValue(mzContext, partKey, s.toString(), domUtils);
                    }
                });
            }
            layout.addView(row);
        }
        layout.addView(errorText);
        return layout;
    }
}
