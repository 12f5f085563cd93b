package com.selvimex.androidutils.catalogs;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.xref.EntityXRefResult;

import java.util.List;

/**
 * Spinner adapter over cross-reference results (e.g. the parent entity types of a customer type):
 * each row shows the result's name; the item is the EntityXRefResult itself.
 */
public class XrefCatalogAdapter extends NameSpinnerAdapter<EntityXRefResult> {

    public XrefCatalogAdapter(AppCompatActivity activity, List<EntityXRefResult> results) {
        super(activity, results);
    }

    @Override
    String nameOf(EntityXRefResult result) {
        return result.getName();
    }
}
