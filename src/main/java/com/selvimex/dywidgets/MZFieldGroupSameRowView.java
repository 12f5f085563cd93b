/*
 * Builds a single horizontal row holding one editable text field for each nested field of the
 * group. Each child is an MZEditTextWithLable with no container and equal layout weight, so the
 * row's width is split evenly between the fields. The row takes idNum, and its children take the
 * ids that follow it.
 */
package com.selvimex.dywidgets;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A field group whose fields stand side by side in one row ("fieldgroup" with isSameRow=Y), each
 * an editable text field of equal width.
 */
public class MZFieldGroupSameRowView extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    HashMap<String, HashMap<String, String>> secAliasAttrMap;
    ArrayList<MZMetaAttrs> sectionAttrs;

    public MZFieldGroupSameRowView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils,
                                   HashMap<String, HashMap<String, String>> secAliasAttrMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.secAliasAttrMap = secAliasAttrMap;
        this.sectionAttrs = sectionAttrs;
    }

    @Override
    public View getView(int idNum) throws UIException {
        LinearLayout row = new LinearLayout(mzContext);
        row.setId(idNum);
        row.setOrientation(LinearLayout.HORIZONTAL);
        MZMetaField[] fields = fieldObj.getFieldList();
        // When the group has no nested fields, the row is returned empty but keeps its id.
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                // Each text field uses its given id for its root view and that id plus one for its
                // text box, so the ids step by two. With idNum 10, field 0 takes 11 and 12, and
                // field 1 takes 13 and 14.
                View child = new MZEditTextWithLable(mzContext, fields[i], domUtils, null).getView(idNum + 1 + i * 2);
                // A zero width with weight 1 gives each field the same share of the row, whatever
                // its content.
                row.addView(child, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        return row;
    }
}
