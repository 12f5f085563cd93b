/*
 * Discount or tax amount that keeps the plain text field's drawing and write-back and changes only
 * the kind of input its value box takes.
 */
package com.selvimex.dywidgets;

import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Discount or tax field ("discountandtax"): a percentage or amount under the field's mapModalKey.
 */
public class MZDiscountAndTaxView extends MZTextFieldView {

    public MZDiscountAndTaxView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }

    /**
     * Overrides the value-box hook that MZDateView also uses, here to set the keyboard type.
     */
    @Override
    void prepareValue(EditText valueEditText) {
        // Digits and a decimal point are accepted; without the signed flag a minus sign is not.
        valueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }
}
