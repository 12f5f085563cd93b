/*
 * Builds a labelled text box from the shared field layout: label, required marker, the value
 * stored under the field's model key, the host's error text and, unless read-only, a watcher that
 * writes each change into the host's record. The constructor checks that the host's JSON parses
 * and takes a domain utils from it. getView reads the value from that utils, and the watcher
 * replaces it with the refreshed one after each write.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text field whose label sits above the value ("textfloatlable"). It reads the record straight
 * from the host's domain JSON, which must parse (else the constructor throws JSONException), and
 * writes every edit back under the field's mapModalKey.
 */
public class MZEditTextFloatingLabel extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;

    public MZEditTextFloatingLabel(AppCompatActivity activity, MZMetaField fieldObj) throws JSONException {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        String domObj = activity instanceof MZBaseDyActivity ? ((MZBaseDyActivity) activity).domObjJSonString : null;
        // Parsed only so that bad JSON throws here. A host that is not a record screen, or has no
        // JSON, is treated as an empty object.
        new JSONObject(domObj != null ? domObj : "{}");
        this.domUtils = MZDomainUtils.getInstance(domObj);
    }

    @Override
    public View getView(int idNum) throws UIException {
        View v = ((LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mz_field_layout, null);
        v.setId(idNum);
        ((TextView) v.findViewById(R.id.mz_field_label)).setText(getLabelText(fieldObj));
        v.findViewById(R.id.mz_field_mandatory).setVisibility(isRequired(fieldObj) ? View.VISIBLE : View.GONE);
        EditText valueEditText = (EditText) v.findViewById(R.id.mz_field_value);
        String value = domUtils.getValue(getMapModalKey(fieldObj));
        // Filled in before the watcher is attached, so loading the stored value is neither written
        // back nor counted as a change.
        valueEditText.setText(value != null ? value : "");
        valueEditText.setHint(getLabelText(fieldObj));
        showError(mzContext, fieldObj, (TextView) v.findViewById(R.id.mz_field_error));
        // Read-only fields get no watcher, so nothing from them is ever written back.
        if (isReadOnly(mzContext, fieldObj)) {
            valueEditText.setEnabled(false);
        } else {
            valueEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each keystroke rewrites the host's whole record JSON and marks this widget
                    // dirty. On a host that is not a record screen, the old utils come back
                    // unchanged.
                    domUtils = writeValue(mzContext, getMapModalKey(fieldObj), s.toString(), domUtils);
                }
            });
        }
        return v;
    }
}
