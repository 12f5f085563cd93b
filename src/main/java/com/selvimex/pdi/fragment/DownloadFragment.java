/*
 * Lists the inspection forms kept on the device for offline use. The view is a plain ListView
 * whose adapter and tap handler both read the same `forms` list, taken from the main activity each
 * time the view is built. Tapping a row opens that row's form in InspectionFormActivity, marked as
 * opened from Downloads. The options menu adds a single "Sync all" item, which hands the forms
 * marked to be sent to SyncHelper.
 */
package com.selvimex.pdi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.brandingapi.BrandingFactory;
import com.selvimex.common.SyncHelper;
import com.selvimex.domain.branding.MZHomeListBrandProperties;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.adapter.DownloadListAdapter;

import java.util.ArrayList;

/**
 * The inspection forms kept for offline use (Downloads): one row per form with its status and
 * sync state; tapping a row opens the form; "Sync all" sends the forms changed offline.
 */
public class DownloadFragment extends Fragment {

    /**
     * Menu item id for "Sync all"; it is the only item this fragment adds and the only one it
     * handles.
     */
    private static final int SYNC_ALL = 1;

    /** Row being deleted (shown differently by the adapter), -1 for none. */
    public static int mDeletePosition = -1;

    private ArrayList<InspectionForm[]> forms;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The item is added in code, not inflated from a menu resource.
        menu.add(Menu.NONE, SYNC_ALL, Menu.NONE, R.string.sync_all);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Items other than "Sync all" go on to the base class unhandled.
        if (item.getItemId() != SYNC_ALL)
            return super.onOptionsItemSelected(item);
        // all forms marked to be sent (SyncReady), as the sync on reconnect sends them
        SyncHelper.registerSyncBR();
        SyncHelper.syncAll((AppCompatActivity) getActivity(), null, "sync_all");
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Read again on every view build, so the list reflects the forms the main activity holds
        // at that moment.
        forms = MainActivity.getMainActivityInstance().getForms();
        // The branding manager is looked up by the properties class name; the default properties
        // are used when none is registered.
        MZHomeListBrandProperties brand = (MZHomeListBrandProperties) BrandingFactory.getBrandingManager()
                .getBrandingProperties("com.selvimex.domain.branding.MZHomeListBrandProperties");
        if (brand == null)
            brand = new MZHomeListBrandProperties();
        listView.setAdapter(new DownloadListAdapter((AppCompatActivity) getActivity(), forms, this, brand));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's position indexes the same list handed to the adapter, and only the
                // first form of each row's array is opened.
                InspectionForm form = forms.get(position)[0];
                // Rows with no form or no id do nothing when tapped.
                if (form == null || form.getId() == null)
                    return;
                Intent intent = new Intent(getActivity(), InspectionFormActivity.class);
                // The form id goes as a string, together with "DOWNLOADS" as the screen the form
                // was opened from.
                intent.putExtra("product_id", form.getId().toString());
                intent.putExtra("screenName", "DOWNLOADS");
                startActivity(intent);
            }
        });
        return listView;
    }
}
