package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Imported entity field ("importentity"): the entity code under the field's mapModalKey.
 */
public class MZBottomSheetSpinner extends MZTextFieldView {
    public MZBottomSheetSpinner(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
