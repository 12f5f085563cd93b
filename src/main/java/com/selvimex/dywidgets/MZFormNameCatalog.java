package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Form name of an inspection ("formname"): the name under the field's mapModalKey.
 */
public class MZFormNameCatalog extends MZTextFieldView {
    public MZFormNameCatalog(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
