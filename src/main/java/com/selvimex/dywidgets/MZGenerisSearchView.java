package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaField;

/**
 * Generic search field ("genericsearch"): the search value under the field's mapModalKey; read
 * only when the screen is view only (MODE 3).
 */
public class MZGenerisSearchView extends MZTextFieldView {
    int mode;

    public MZGenerisSearchView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils, int mode) {
        super(activity, fieldObj, domUtils);
        this.mode = mode;
    }
}
