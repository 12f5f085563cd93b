/*
 * Declares the three fetches of localized data: screen labels and app messages, each sent as a
 * request body string, and catalog items asked for by a list of catalog names.
 */
package com.selvimex.localizationapi;

import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessageEntity;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.catalog.CatalogNamesArray;
import com.selvimex.domain.localization.ApplicationLabelEntity;

/**
 * Fetches the localized texts of the app: screen labels, messages and catalogs.
 */
public interface MZLocalizationManager {

    MizeResponse<ApplicationLabelEntity> getLocalizationLabels(String postString);

    MizeResponse<AppMessageEntity> getLocalizationMessages(String postString);

    MizeResponse<CatalogItem> getCatalogs(CatalogNamesArray catalogNames);
}
