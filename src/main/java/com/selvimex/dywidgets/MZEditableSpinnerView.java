package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Dropdown whose value may also be typed ("editabledropdown"): the typed value is written to the
 * field's mapModalKey.
 */
public class MZEditableSpinnerView extends MZTextFieldView {
    public MZEditableSpinnerView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
