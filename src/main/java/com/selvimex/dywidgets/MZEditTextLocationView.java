package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Address typed as one line ("autofilladdress"), written to the field's mapModalKey.
 */
public class MZEditTextLocationView extends MZTextFieldView {
    MZDynamicViewContainer container;

    public MZEditTextLocationView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, MZDynamicViewContainer container) {
        super(activity, fieldObj, domUtils);
        this.container = container;
    }
}
