/*
 * Shows the open form's entity relation list in a list view through EntityRelationsAdapter, using
 * the host activity for the cards.
 */
package com.selvimex.pdi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.common.EntityRelationsAdapter;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

/**
 * The records made from the open inspection (service orders, quotes, claims), one card each.
 */
public class InspRelatedEntitiesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code, so the inflater and container are not used.
        ListView listView = new ListView(getActivity());
        InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
        // When MainActivity holds no form, the adapter gets null instead of a list. The cast
        // requires the host activity to be an AppCompatActivity.
        listView.setAdapter(new EntityRelationsAdapter((AppCompatActivity) getActivity(), form != null ? form.getEntityRelationList() : null));
        return listView;
    }
}
