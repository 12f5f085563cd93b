package com.selvimex.support.common;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the support request menu read from catalogs.
 */
public class SupportHelper {

    // The entries of the stored catalog (first catalog item); empty when the catalog is not stored.
    public List<CatalogEntryCaches> getListOfCatalogEntryCashes(String catalogName, AppCompatActivity activity) {
        List<CatalogItem> catalogs = null;
        try {
            catalogs = CatalogUtils.getInstance().getCatalogsFromDB(catalogName, activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (catalogs != null && catalogs.size() > 0 && catalogs.get(0).getCatalogEntryCaches() != null)
            return catalogs.get(0).getCatalogEntryCaches();
        return new ArrayList<CatalogEntryCaches>();
    }

    // A service order can be made when the provider's type is an entry of the SOProviderType catalog.
    public boolean isCreateSOOptionNeedtoEnable(List<CatalogEntryCaches> providerTypes, String providerTypeCode) {
        if (providerTypes != null && providerTypeCode != null) {
            for (CatalogEntryCaches entry : providerTypes) {
                if (entry != null && providerTypeCode.equalsIgnoreCase(entry.getEntryCode()))
                    return true;
            }
        }
        return false;
    }

    // A service quote follows the same provider type rule as a service order.
    public boolean isCreateSQOptionNeedtoEnable(List<CatalogEntryCaches> providerTypes, String providerTypeCode) {
        return isCreateSOOptionNeedtoEnable(providerTypes, providerTypeCode);
    }
}
