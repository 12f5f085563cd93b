package com.selvimex.pdi.db;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The inspection forms kept on the device for the open tile, as the sync reads them.
 */
public class PDIDataSource {

    @SuppressWarnings("unchecked")
    public ArrayList<InspectionForm[]> getForms(AppCompatActivity activity) {
        return MainActivity.getMainActivityInstance().getForms();
    }

    /** The catalog of this name (e.g. InspectionType) in the user's locale, from the catalog store. */
    public List<CatalogItem> getCatalogs(AppCompatActivity activity, String catalogName) {
        return LocalizationHelper.getInstance().datasource.getCatalogs(activity, catalogName);
    }
}
