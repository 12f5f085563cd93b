package com.selvimex.pdi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.brandingapi.BrandingFactory;
import com.selvimex.domain.branding.MZHomeListBrandProperties;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.adapter.DownloadListAdapter;

import java.util.ArrayList;

/**
 * The inspection forms kept for offline use (Downloads): one row per form with its status and
 * sync state; tapping a row opens the form.
 */
public class DownloadFragment extends Fragment {

    /** Row being deleted (shown differently by the adapter), -1 for none. */
    public static int mDeletePosition = -1;

    private ArrayList<InspectionForm[]> forms;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        forms = MainActivity.getMainActivityInstance().getForms();
        MZHomeListBrandProperties brand = (MZHomeListBrandProperties) BrandingFactory.getBrandingManager()
                .getBrandingProperties("com.selvimex.domain.branding.MZHomeListBrandProperties");
        if (brand == null)
            brand = new MZHomeListBrandProperties();
        listView.setAdapter(new DownloadListAdapter((AppCompatActivity) getActivity(), forms, this, brand));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InspectionForm form = forms.get(position)[0];
                if (form == null || form.getId() == null)
                    return;
                Intent intent = new Intent(getActivity(), InspectionFormActivity.class);
                intent.putExtra("product_id", form.getId().toString());
                intent.putExtra("screenName", "DOWNLOADS");
                startActivity(intent);
            }
        });
        return listView;
    }
}
