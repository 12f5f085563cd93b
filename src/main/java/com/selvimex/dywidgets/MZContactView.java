package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Contact of the record ("contact", "contactview", contact lookups): the contact value under the
 * field's mapModalKey, written back as typed.
 */
public class MZContactView extends MZTextFieldView {
    public MZContactView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
