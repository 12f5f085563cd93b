/*
 * Builds a titled list of cards, one for each element of the JSON array under repeatModalKey. For
 * each element, getItemFieldGroup makes a copy of the group whose field keys point at that
 * element, and that copy is used both for its read-only labels and for the details view opened by
 * a tap. The caller sets parentFragment and isFromFG after construction. parentFragment must be
 * set before getView for delete icons to appear, and at tap time it is the one that shows deletion
 * and, outside a field-group dialog, the details.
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

import org.json.JSONArray;

/**
 * A field group repeated for each element of the array under its repeatModalKey ("fieldgroup" or
 * "1fieldgroup" with repeatable=Y): one card per element with the values of the group's fields.
 * The group's model keys name the array ("items.name"); for element i they are read as
 * "items[i].name". A tap on a card opens the element's fields for editing, the delete icon asks
 * to delete the element (not on view-only screens or for nonEditableRepeat=Y). isFromFG marks a
 * group drawn inside a field-group dialog: its elements then open in a dialog on top of it.
 */
public class MZRepeatableFieldGroup extends MZDynamicView {
    public MZSectionFragment parentFragment;
    public boolean isFromFG = false;
    AppCompatActivity mzContext;
    MZDomainUtils domUtils;
    HashMap<String, HashMap<String, String>> secAliasAttrMap;
    ArrayList<MZMetaAttrs> sectionAttrs;
    String repeatModalKey;

    public MZRepeatableFieldGroup(AppCompatActivity activity, MZMetaField fieldObj, MZDomainUtils domUtils,
                                  HashMap<String, HashMap<String, String>> secAliasAttrMap, ArrayList<MZMetaAttrs> sectionAttrs) {
        this.mzContext = activity;
        this.fieldObj = fieldObj;
        this.domUtils = domUtils;
        this.secAliasAttrMap = secAliasAttrMap;
        this.sectionAttrs = sectionAttrs;
        // Read once here, this is null when the group has no repeatModalKey attribute.
        this.repeatModalKey = MZDomainUtils.getValueFrmAttrs("repeatModalKey", fieldObj.getAttrs());
    }

    @Override
    public View getView(int idNum) throws UIException {
        LinearLayout layout = new LinearLayout(mzContext);
        layout.setId(idNum);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(mzContext);
        title.setText(getLabelText(fieldObj));
        layout.addView(title);
        // With no key, no domain JSON or no array under the key, only the title is shown.
        JSONArray items = repeatModalKey != null && domUtils != null ? domUtils.getJSArrayValue(repeatModalKey) : null;
        if (items == null) {
            return layout;
        }
        String nonEditableRepeat = MZDomainUtils.getValueFrmAttrs("nonEditableRepeat", fieldObj.getAttrs());
        // Elements can be deleted only when the field is editable and nonEditableRepeat isn't "Y",
        // in any case.
        boolean canDelete = !isReadOnly(mzContext, fieldObj) && (nonEditableRepeat == null || !nonEditableRepeat.equalsIgnoreCase("Y"));
        LayoutInflater inflater = (LayoutInflater) mzContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < items.length(); i++) {
            // The listeners capture this fixed index and the element's own field-group copy.
            final int index = i;
            final MZMetaField itemGroup = getItemFieldGroup(index);
            View card = inflater.inflate(R.layout.mz_field_group_layout, null);
            // Cards take ids one apart after idNum. With idNum 50 and three elements, they take
            // 51, 52 and 53.
            card.setId(idNum + 1 + i);
            ((TextView) card.findViewById(R.id.fgTitleText)).setText(getLabelText(fieldObj) + " # " + (i + 1));
            LinearLayout fieldsLayout = (LinearLayout) card.findViewById(R.id.fgFieldsLayout);
            if (itemGroup.getFieldList() != null) {
                for (MZMetaField f : itemGroup.getFieldList()) {
                    // The labels in a card are built with View.NO_ID, so no card label uses an id
                    // in the numbered run.
                    fieldsLayout.addView(new MZLabel(mzContext, f, domUtils).getView(View.NO_ID));
                }
            }
            View deleteIcon = card.findViewById(R.id.deleteFieldGroupIcon);
            // The icon is hidden when deletion isn't allowed or when there is no fragment to ask.
            deleteIcon.setVisibility(canDelete && parentFragment != null ? View.VISIBLE : View.GONE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    parentFragment.showDeleteDialog(repeatModalKey, mzContext, index);
                }
            });
            card.findViewById(R.id.fgContainerLayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-reads the host activity's current domain JSON at tap time, so the details
                    // show edits made after the cards were drawn. The host must be an
                    // MZBaseDyActivity.
                    MZDomainUtils cur = MZDomainUtils.getInstance(((MZBaseDyActivity) mzContext).domObjJSonString);
                    MZFieldGroupDetailsDialog openDialog = ((MZBaseDyActivity) mzContext).showingFieldGroupDialog;
                    // The details open on top of an open field-group dialog only for a group drawn
                    // inside one. In every other case they go to the fragment, and with neither,
                    // the tap does nothing.
                    if (isFromFG && openDialog != null) {
                        // The details view is numbered 100 past the id of the tapped view.
                        openDialog.showDetails(mzContext, itemGroup, itemGroup.getFieldList(), cur, view.getId() + 100,
                                getLabelText(fieldObj) + " # " + (index + 1));
                    } else if (parentFragment != null) {
                        parentFragment.showDetails(mzContext, itemGroup, itemGroup.getFieldList(), cur, view.getId() + 100,
                                getLabelText(fieldObj) + " # " + (index + 1));
                    }
                }
            });
            layout.addView(card);
        }
        return layout;
    }

    /**
     * A copy of the group whose fields' model keys point at element index of the array.
     */
    MZMetaField getItemFieldGroup(int index) {
        // A Gson round trip makes a deep copy, so rewriting keys for one element leaves fieldObj,
        // and so the other elements, unchanged.
        MZMetaField copy = getGson().fromJson(getGson().toJson(fieldObj), MZMetaField.class);
        if (copy.getFieldList() != null) {
            for (MZMetaField f : copy.getFieldList()) {
                if (f.getMapModalKey() != null) {
                    f.setMapModalKey(getItemKey(f.getMapModalKey(), index));
                }
                if (f.getAttrs() != null) {
                    for (MZMetaAttrs attr : f.getAttrs()) {
                        // A key given as a mapModalKey attribute is rewritten the same way as the
                        // field's own model key.
                        if ("mapModalKey".equalsIgnoreCase(attr.getName()) && attr.getValue() != null) {
                            attr.setValue(getItemKey(attr.getValue(), index));
                        }
                    }
                }
            }
        }
        return copy;
    }

    private String getItemKey(String key, int index) {
        // Only the first "[]" is filled. For example, "items[].name" at index 2 becomes
        // "items[2].name".
        if (key.contains("[]")) {
            return key.replaceFirst("\\[\\]", "[" + index + "]");
        }
        // The dot keeps a key such as "itemsTotal" from matching "items". With index 2,
        // "items.name" becomes "items[2].name".
        if (repeatModalKey != null && key.startsWith(repeatModalKey + ".")) {
            return repeatModalKey + "[" + index + "]" + key.substring(repeatModalKey.length());
        }
        // Keys outside the array are left as they are.
        return key;
    }
}
