/*
 * Helpers for catalog entry lists: they choose which position a selection list should start on,
 * put a blank entry at the top, and look up entry names or check entry codes through
 * LocalizationHelper's datasource. Lookups by catalog id use only the first catalog returned, and
 * every comparison of entry codes or default flags ignores case. A static field holds the most
 * recently constructed object, and getInstance creates one only if none exists yet.
 */
package com.selvimex.androidutils.catalogs;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogUtils {

    /**
     * Each constructor call overwrites this, so getInstance returns the newest object, not only
     * the first.
     */
    private static CatalogUtils instance;
    /**
     * Compared ignoring case, so both "Y" and "y" mark an entry as default.
     */
    private final String YES = "Y";

    public CatalogUtils() {
        instance = CatalogUtils.this;
    }

    public static CatalogUtils getInstance() {
        if (instance == null)
            instance = new CatalogUtils();

        return instance;
    }

    /**
     * method to get default catalog
     *
     * @param catalogEntryCaches
     * @return
     */
    public int getDefaultCatalogPosition(List<CatalogEntryCaches> catalogEntryCaches) {
        // Returns the last entry flagged default, not the first. Example: flags [N, Y, Y] give 2.
        // A null list, an empty list or no flagged entry gives 0.
        int defSelPosition = 0;
        if (catalogEntryCaches != null) {
            for (int i = 0; i < catalogEntryCaches.size(); i++) {
                if (catalogEntryCaches.get(i) != null) {
                    if (catalogEntryCaches.get(i).getIsDefault() != null && catalogEntryCaches.get(i).getIsDefault().equalsIgnoreCase(YES))
                        defSelPosition = i;
                }
            }
        }
        return defSelPosition;
    }

    /**
     * With a non-empty entryCode, returns the first entry whose code matches ignoring case.
     * Otherwise it falls back to the last default-flagged index, as the one-argument overload
     * does.
     */
    public int getDefaultCatalogPosition(List<CatalogEntryCaches> catalogEntryCaches, String entryCode) {
        int defSelPosition = 0;
        if (catalogEntryCaches != null) {
            if (entryCode != null && !entryCode.isEmpty()) {
                if (catalogEntryCaches.size() > 0) {
                    // The search starts at index 1. A match at index 0 still ends in 0 through the
                    // fallback below.
                    for (int i = defSelPosition + 1; i < catalogEntryCaches.size(); i++) {
                        if (catalogEntryCaches.get(i) != null) {
                            if (catalogEntryCaches.get(i).getEntryCode() != null && entryCode.equalsIgnoreCase(catalogEntryCaches.get(i).getEntryCode()))
                                return i;
                        }
                    }
                    return defSelPosition;
                }

            } else {
                for (int i = 0; i < catalogEntryCaches.size(); i++) {
                    if (catalogEntryCaches.get(i) != null) {
                        if (catalogEntryCaches.get(i).getIsDefault() != null && catalogEntryCaches.get(i).getIsDefault().equalsIgnoreCase(YES))
                            defSelPosition = i;
                    }
                }
            }
        }
        return defSelPosition;
    }

    /**
     * method to add empty value -just to show in catalog
     *
     * @param catalogEntryCaches
     * @return
     */
    public ArrayList<CatalogEntryCaches> addEmptyValues(ArrayList<CatalogEntryCaches> catalogEntryCaches) {
        if (catalogEntryCaches != null) {
            // Inserting at index 0 shifts every existing entry up by one, so positions found
            // before this call are off by one afterwards. The list passed in is changed and
            // returned.
            CatalogEntryCaches catalogEntryCaches1 = new CatalogEntryCaches();
            catalogEntryCaches1.setEntryCode("");
            catalogEntryCaches1.setEntryName("");
            catalogEntryCaches.add(0, catalogEntryCaches1);
        }
        return catalogEntryCaches;
    }

    /**
     * Returns whatever the datasource returns for this catalog name, with no check that the
     * datasource exists or is open.
     */
    public List<CatalogItem> getCatalogsFromDB(String catalogName, AppCompatActivity activity) {
        List<CatalogItem> catalogItems = null;
        catalogItems = LocalizationHelper.getInstance()
                .datasource.getCatalogs(activity, catalogName);
        return catalogItems;
    }

    public String getNameFromCatalog(AppCompatActivity activity, String catalogId, String entryCode) {
        // The code itself is returned when the datasource is missing or closed, no catalog is
        // found, or no entry matches.
        String entryName = entryCode;
        if (LocalizationHelper.getInstance().datasource != null &&
                LocalizationHelper.getInstance().datasource.isOpen()) {

            List<CatalogItem> catalogs = LocalizationHelper.getInstance()
                    .datasource.getCatalogs(activity, catalogId);

            List<CatalogEntryCaches> catalogEntryCaches = null;

            if (catalogs != null && catalogs.size() != 0) {
                catalogEntryCaches = catalogs.get(0).getCatalogEntryCaches();
            }

            if (catalogEntryCaches != null) {
                for (int i = 0; i < catalogEntryCaches.size(); i++) {
                    // Entries and their codes must be non-null here, because nothing guards
                    // against null.
                    if (catalogEntryCaches.get(i).getEntryCode().equalsIgnoreCase(entryCode))
                        return (catalogEntryCaches.get(i).getEntryName());
                }
            }
        }
        return entryName;
    }

    /**
     * Returns the first entry whose code matches ignoring case. It returns 0 when nothing matches,
     * when either argument is null, or when an exception is caught and printed.
     */
    public int getSlectdPositionFromCatalog(ArrayList<CatalogEntryCaches> catalogEntryCaches, String entryCode) {
        int currentPos = 0;
        if (entryCode != null && catalogEntryCaches != null) {
            try {
                if (catalogEntryCaches.size() > 0) {
                    for (int i = 0; i < catalogEntryCaches.size(); i++) {
                        if (catalogEntryCaches.get(i) != null) {
                            if (catalogEntryCaches.get(i).getEntryCode() != null && catalogEntryCaches.get(i).getEntryCode().equalsIgnoreCase(entryCode))
                                return i;
                        }
                    }
                    return currentPos;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentPos;
    }

    /**
     * True only if the first catalog returned holds an entry whose code matches ignoring case.
     * Entries and their codes must be non-null.
     */
    public boolean isValidCatalogEntryCode(AppCompatActivity activity, String catalogId, String entryCode) {

        List<CatalogItem> catalogs = LocalizationHelper.getInstance()
                .datasource.getCatalogs(activity, catalogId);

        List<CatalogEntryCaches> catalogEntryCaches = null;

        if (catalogs != null && catalogs.size() != 0) {
            catalogEntryCaches = catalogs.get(0).getCatalogEntryCaches();
        }

        if (catalogEntryCaches != null) {
            for (int i = 0; i < catalogEntryCaches.size(); i++) {
                if (catalogEntryCaches.get(i).getEntryCode().equalsIgnoreCase(entryCode))
                    return true;
            }
        }

        return false;
    }
}
