package com.selvimex.androidutils.localization;

import android.content.Context;
import android.view.View;

import com.selvimex.androidutils.database.DataSource;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.localization.LocaleLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Localized texts of the user's locale: labels and messages by code (downloaded by the cache
 * service into labelsMap / localeMessagesMap and the DataSource tables) and catalog entry names.
 * Each lookup falls back to the text the caller gives when no localized value is known.
 */
public class LocalizationHelper {

    private static LocalizationHelper localizationHelper = new LocalizationHelper();

    public DataSource datasource;
    public Map<String, LocaleLabel> labelsMap = new HashMap<>();
    public Map<String, String> localeMessagesMap = new HashMap<>();
    private List<CatalogItem> catalogItems = new ArrayList<>();

    public static LocalizationHelper getInstance() {
        return localizationHelper;
    }

    public LocalizationHelper() {
    }

    /** Localized label of the code, or null. */
    public static String getLabelDisplayValue(String labelCode) {
        LocaleLabel label = labelCode != null ? getInstance().labelsMap.get(labelCode) : null;
        return label != null ? label.getName() : null;
    }

    /** Localized message of the code, or null. */
    public static String getMessageDisplayValue(String messageCode) {
        return messageCode != null ? getInstance().localeMessagesMap.get(messageCode) : null;
    }

    /** Display name of a catalog entry code, or null. */
    public static String getCatalogDisplayValue(String entryCode) {
        if (entryCode == null) {
            return null;
        }
        for (CatalogItem catalogItem : getInstance().catalogItems) {
            if (catalogItem.getCatalogEntryCaches() != null) {
                for (CatalogEntryCaches entry : catalogItem.getCatalogEntryCaches()) {
                    if (entryCode.equalsIgnoreCase(entry.getEntryCode())) {
                        return entry.getEntryName();
                    }
                }
            }
        }
        return null;
    }

    public String getLabelDescription(String labelCode) {
        LocaleLabel label = labelCode != null ? labelsMap.get(labelCode) : null;
        return label != null ? label.getDescription() : null;
    }

    /** The label (or else message) of the code; defaultValue when neither is known. */
    public String getLocaleString(String code, String defaultValue) {
        String value = getLabelDisplayValue(code);
        if (value == null || value.isEmpty()) {
            value = getMessageDisplayValue(code);
        }
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    /** Same, and shows infoIcon when the label has a description to show. */
    public String getLocaleString(String code, String defaultValue, View infoIcon) {
        String description = getLabelDescription(code);
        if (infoIcon != null && description != null && !description.trim().isEmpty()) {
            infoIcon.setVisibility(View.VISIBLE);
        }
        return getLocaleString(code, defaultValue);
    }

    /** Code and default text given as string resources. */
    public String getLocaleString(Context context, int codeResId, int defaultResId) {
        return getLocaleString(context.getString(codeResId), context.getString(defaultResId));
    }

    /** The message of the code (or else label); defaultValue when neither is known. */
    public String getLocaleMessage(String code, String defaultValue) {
        String value = getMessageDisplayValue(code);
        if (value == null || value.isEmpty()) {
            value = getLabelDisplayValue(code);
        }
        return value != null && !value.isEmpty() ? value : defaultValue;
    }

    public String getLocaleMessageString(String code, String defaultValue) {
        return getLocaleMessage(code, defaultValue);
    }

    public void setCatalogsData(List<CatalogItem> catalogItems) {
        this.catalogItems = catalogItems != null ? catalogItems : new ArrayList<CatalogItem>();
    }

    /** The request naming the given catalogs. */
    public CatalogNamesArray constructCatalogs(Context context, List catalogs) {
        List<String> catalogNames = new ArrayList<>();
        if (catalogs != null) {
            for (Object catalog : catalogs) {
                if (catalog != null) {
                    catalogNames.add(String.valueOf(catalog));
                }
            }
        }
        CatalogNamesArray catalogNamesArray = new CatalogNamesArray();
        catalogNamesArray.setCatalogNames(catalogNames);
        return catalogNamesArray;
    }

    /** Forgets the localized texts of the user (at logout). */
    public void clearTables() {
        if (datasource != null) {
            datasource.clearTables();
            datasource.close();
        }
        labelsMap = new HashMap<>();
        localeMessagesMap = new HashMap<>();
        catalogItems = new ArrayList<>();
    }
}
