package com.selvimex.dywidgets;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A repeatable field group whose elements can be picked ("fieldgroup" with
 * repeatableMultiSelection=Y); the elements are shown and edited as in MZRepeatableFieldGroup.
 */
public class MZRepeatableFieldGroupWithSelection extends MZRepeatableFieldGroup {

    public MZRepeatableFieldGroupWithSelection(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils,
                                               HashMap<String, HashMap<String, String>> secAliasAttrMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        super(activity, fieldObj, domUtils, secAliasAttrMap, sectionAttrs);
    }
}
