/*
 * Finds a field group by the alias in the arguments and titles the activity with the group's first
 * international label name, or its alias when there is no label. It then renders the group's child
 * fields through an anonymous FormFragment. The Add/Delete dialog edits that same child list in
 * place, marks the list as edited and renders again. The most recently created view's fragment is
 * kept statically for getInstance.
 */
package com.selvimex.pdi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.domain.form.Field;
import com.selvimex.pdi.form.FormFragment;

import java.util.List;

/**
 * The questions of one field group (the group's child fields), built with the form widgets. A
 * repeatable group's entry can be added again (a blank copy) or removed through
 * showOptionsDialog.
 */
public class NestedFieldGroupFragment extends Fragment {

    /**
     * Assigned on each onCreateView, so it refers to the last fragment whose view was created.
     */
    private static NestedFieldGroupFragment instance;

    private LinearLayout renderer;
    private List<Field> fields;
    private String status;

    public static NestedFieldGroupFragment getInstance() {
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        instance = this;
        ScrollView scrollView = new ScrollView(getActivity());
        renderer = new LinearLayout(getActivity());
        renderer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(renderer);
        Field group = getArguments() != null ? FormFragment.getField(getArguments().getString("NESTED_FIELD_LIST_ALIAS_ID")) : null;
        status = getArguments() != null ? getArguments().getString("FORM_STATUS") : null;
        if (group != null) {
            fields = group.getFieldList();
            if (getActivity() != null)
                getActivity().setTitle(group.getLabel() != null && group.getLabel().getIntl() != null && !group.getLabel().getIntl().isEmpty()
                        ? group.getLabel().getIntl().get(0).getName() : group.getAlias());
        }
        // When no group is found, fields stays null and render leaves the page empty.
        render();
        return scrollView;
    }

    private void render() {
        // Each render starts from an empty layout, so rebuilding after Add or Delete does not
        // stack duplicate widgets.
        renderer.removeAllViews();
        if (fields == null)
            return;
        FormFragment page = new FormFragment() {
        };
        page.init((AppCompatActivity) getActivity(), fields, FormFragment.getForm(), renderer, renderer, status, null, 0, 0, 0);
        page.getCatalogs();
    }

    /** Offers to add a blank copy of the entry at index after it, or to remove the entry. */
    public void showOptionsDialog(AppCompatActivity activity, final int index) {
        // A missing list or an out-of-range index returns without opening the dialog.
        if (fields == null || index < 0 || index >= fields.size())
            return;
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Add", "Delete"}, (dialog, which) -> {
                    if (which == 0) {
                        // The Gson round trip makes a deep copy, so clearing its values leaves the
                        // original entry untouched. For example, Add on index 2 inserts the blank
                        // copy at index 3.
                        Field copy = new Gson().fromJson(new Gson().toJson(fields.get(index)), Field.class);
                        clearValues(copy);
                        fields.add(index + 1, copy);
                    } else {
                        fields.remove(index);
                    }
                    // Set for either choice, before the page is rebuilt.
                    ExpandableListFragment.isEdited = true;
                    render();
                }).show();
    }

    /**
     * Recurses through nested field lists, so every level of the copy loses its value.
     */
    private static void clearValues(Field field) {
        field.setValue(null);
        if (field.getFieldList() != null) {
            for (Field child : field.getFieldList())
                clearValues(child);
        }
    }
}
