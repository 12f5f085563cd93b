package com.selvimex.dywidgets;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

import java.util.Locale;

/**
 * Amount field ("amounts"): a decimal value under the field's mapModalKey, shown with two decimals
 * and written back as typed.
 */
public class MZAmountView extends MZDiscountAndTaxView {

    public MZAmountView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }

    @Override
    void prepareValue(EditText valueEditText) {
        super.prepareValue(valueEditText);
        if (valueEditText.getText().length() > 0) {
            try {
                valueEditText.setText(String.format(Locale.US, "%.2f", Double.parseDouble(valueEditText.getText().toString())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
