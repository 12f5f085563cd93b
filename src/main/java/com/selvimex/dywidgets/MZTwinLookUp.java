package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Pair of lookup keys shown as one field ("twinlookup"): the value under the field's mapModalKey,
 * typed or picked, is written back.
 */
public class MZTwinLookUp extends MZTextFieldView {
    public MZTwinLookUp(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
