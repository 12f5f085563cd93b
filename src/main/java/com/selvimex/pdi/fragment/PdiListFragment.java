package com.selvimex.pdi.fragment;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.couchbase.lite.Document;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;

/**
 * What the inspection lists share: the row the user picked while a download waited for the
 * cellular-data answer (opened once the sync is done), the free storage a download needs, and
 * whether a kept form has been sent to the server.
 */
public class PdiListFragment extends Fragment {

    /** Free storage (MB) a form download needs. */
    public static final double STORAGE_LIMIT = 50;

    private static PdiListFragment instance = new PdiListFragment();
    private static HomeList selectedItem;

    public static PdiListFragment getInstance() {
        return instance;
    }

    public static HomeList getSelectedItem() {
        return selectedItem;
    }

    public static void setSelectedItem(HomeList item) {
        selectedItem = item;
    }

    /** True when the form kept offline under this id has no changes waiting to be sent. */
    public static boolean getSyncedForm(String id, Context context) {
        Document document = MainActivity.getMainActivityInstance().getDocument(id);
        return document == null || !Boolean.TRUE.equals(document.getProperty("SyncReady"));
    }

    /** Opens the form of a work-queue row (its master_Id). */
    public void gotoDetails(HomeList item, String screenName) {
        selectedItem = null;
        String id = null;
        if (item != null && item.getAttributes() != null) {
            for (Attributes attribute : item.getAttributes()) {
                if (attribute != null && "master_Id".equalsIgnoreCase(attribute.getName()))
                    id = attribute.getValue();
            }
        }
        if (id == null || MainActivity.getInstance() == null)
            return;
        Intent intent = new Intent(MainActivity.getInstance(), InspectionFormActivity.class);
        intent.putExtra("product_id", id);
        intent.putExtra("screenName", screenName == null || screenName.isEmpty() ? "WORK_QUEUE" : screenName);
        MainActivity.getInstance().startActivity(intent);
    }
}
