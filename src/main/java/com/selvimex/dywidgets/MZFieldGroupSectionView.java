/*
 * Draws a field group as a read-only card. It inflates the group layout, puts the group's label in
 * the title and adds an MZLabel for each nested field to the fields area. The edit-on-tap
 * behaviour is wired by the section page, not here.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.R;
import com.selvimex.common.MZDomainUtils;
import com.selvimex.common.UIException;
import com.selvimex.uimodel.MZMetaAttrs;
import com.selvimex.uimodel.MZMetaField;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A field group shown as a card ("fieldgroup"): its title and the values of its fields. The
 * section page opens the group's fields for editing when the card (fgContainerLayout) is tapped.
 */
public class MZFieldGroupSectionView extends MZDynamicView {
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    HashMap<String, HashMap<String, String>> secAliasAttrMap;
    ArrayList<MZMetaAttrs> sectionAttrs;

    public MZFieldGroupSectionView(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils,
                                   HashMap<String, HashMap<String, String>> secAliasAttrMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.secAliasAttrMap = secAliasAttrMap;
        this.sectionAttrs = sectionAttrs;
    }

    @Override
    public View getView(int idNum) throws UIException {
        // Because it is inflated with no parent, the root attributes of the layout are not
        // applied, and the view that adds v sets its size.
        View v = ((LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mz_field_group_layout, null);
        // The card takes idNum, and its labels take the ids after it.
        v.setId(idNum);
        ((TextView) v.findViewById(R.id.fgTitleText)).setText(getLabelText(fieldObj));
        LinearLayout fieldsLayout = (LinearLayout) v.findViewById(R.id.fgFieldsLayout);
        MZMetaField[] fields = fieldObj.getFieldList();
        // A group with no nested fields is shown with only its title.
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                // Each label uses its given id for its root view and that id plus one for its
                // value box, hence the step of two. With idNum 20, the second field takes 23 and
                // 24.
                fieldsLayout.addView(new MZLabel(mzContext, fields[i], domUtils).getView(idNum + 1 + i * 2));
            }
        }
        return v;
    }
}
