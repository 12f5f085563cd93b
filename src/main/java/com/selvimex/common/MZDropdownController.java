package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvimex.androidutils.Utils;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.dywidgets.MetaCatalogDataSource;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Supplies the entries of dropdown fields. The catalog definitions of the open screen (stored
 * with its meta as "<storage name>_CATALOG_DEFN", keyed by catalog name) say which catalog a
 * dropdown shows (overRiddenCatalogName) and what a selection does; the entries come from the
 * meta catalogs downloaded into the meta catalog database for the user's locale and tenant.
 */
public class MZDropdownController {
    private static MZDropdownController instance;
    private HashMap<String, CatalogDefn> catalogDefnMap = new HashMap<String, CatalogDefn>();

    public static MZDropdownController getInstance() {
        if (instance == null) {
            instance = new MZDropdownController();
        }
        return instance;
    }

    /**
     * Loads the catalog definitions stored for the screen's SB_NAME.
     */
    public void loadCatalogDefnFromJSON(AppCompatActivity context) {
        catalogDefnMap = new HashMap<String, CatalogDefn>();
        if (!(context instanceof MZBaseDyActivity)) {
            return;
        }
        String json = new OfflineDataHelper().getEntityFromDB(context,
                Utils.getInstance().getMetaStorageName(context, ((MZBaseDyActivity) context).SB_NAME) + "_CATALOG_DEFN");
        if (json != null && !json.trim().isEmpty()) {
            HashMap<String, CatalogDefn> defns = new Gson().fromJson(json, new TypeToken<HashMap<String, CatalogDefn>>() {
            }.getType());
            if (defns != null) {
                catalogDefnMap = defns;
            }
        }
    }

    /**
     * Looks up the entries of the catalog named CATALOG_NAME in args and hands them, with the
     * catalog's definition (null when it has none), to callback.
     */
    public void getCatalogItemList(Bundle args, AppCompatActivity context, GetAsyncTaskListener callback) {
        callback.OnTaskStarted();
        String catalogName = args.getString("CATALOG_NAME");
        CatalogDefn catalogDefn = catalogName != null ? catalogDefnMap.get(catalogName) : null;
        if (catalogDefn != null && catalogDefn.getOverRiddenCatalogName() != null
                && !catalogDefn.getOverRiddenCatalogName().trim().isEmpty()) {
            catalogName = catalogDefn.getOverRiddenCatalogName().trim();
        }
        ArrayList<DropdownModel> entries = new ArrayList<DropdownModel>();
        if (catalogName != null) {
            List<CatalogItem> catalogs = MetaCatalogDataSource.getInstance(context).getCatalogs(context, catalogName);
            if (catalogs != null && catalogs.size() > 0 && catalogs.get(0).getCatalogEntryCaches() != null) {
                for (CatalogEntryCaches entry : catalogs.get(0).getCatalogEntryCaches()) {
                    DropdownModel model = new DropdownModel();
                    model.setCode(entry.getEntryCode());
                    model.setName(entry.getEntryName());
                    model.setIsDefault(entry.getIsDefault());
                    entries.add(model);
                }
            }
        }
        callback.OnTaskCompleted(entries, catalogDefn);
    }
}
