package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Entity reference to add ("addentity"): the code under the field's mapModalKey.
 */
public class MZAddEntityView extends MZTextFieldView {
    public MZAddEntityView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils) {
        super(activity, fieldObj, domUtils);
    }
}
