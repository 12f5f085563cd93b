package com.selvimex.androidutils.catalogs;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.catalog.CatalogEntryCaches;

import java.util.List;

/**
 * Spinner adapter over catalog entries: each row shows the entry's name; the item is the
 * CatalogEntryCaches itself, so callers read its code.
 */
public class CatalogAdapter extends NameSpinnerAdapter<CatalogEntryCaches> {

    public CatalogAdapter(AppCompatActivity activity, List<CatalogEntryCaches> entries) {
        super(activity, entries);
    }

    @Override
    String nameOf(CatalogEntryCaches entry) {
        return entry.getEntryName();
    }
}
