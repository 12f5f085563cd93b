/*
 * Lists the entries of one catalog by name and returns the code of the tapped entry. The list and
 * the click handler share the same entries list, so a row position is also the index of its entry.
 * An entry with no name is shown by its code. Leaving without a pick sets no result, which the
 * caller receives as RESULT_CANCELED.
 */
package com.selvimex.dywidgets;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.catalog.CatalogEntryCaches;
import com.selvimex.domain.catalog.CatalogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a product SKU for a "productsku" field (MZEditTextWithIcon). The choices are the entries
 * of the meta catalog named by the extra conditionalDisplayTreeValue (the record's value the
 * field points at); the picked entry's code is returned as extra "sku".
 */
public class TreeViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<CatalogEntryCaches> entries = new ArrayList<CatalogEntryCaches>();
        String catalogName = getIntent().getStringExtra("conditionalDisplayTreeValue");
        // When the extra is missing, or no catalog is found, the list is shown empty.
        if (catalogName != null) {
            List<CatalogItem> catalogs = MetaCatalogDataSource.getInstance(this).getCatalogs(this, catalogName);
            // Only the first catalog returned for the name is used.
            if (catalogs != null && catalogs.size() > 0 && catalogs.get(0).getCatalogEntryCaches() != null) {
                entries.addAll(catalogs.get(0).getCatalogEntryCaches());
            }
        }
        List<String> names = new ArrayList<String>();
        // The names are built in entries order, which keeps each position matched to its entry for
        // the click handler.
        for (CatalogEntryCaches entry : entries) {
            names.add(entry.getEntryName() != null ? entry.getEntryName() : entry.getEntryCode());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                // The code is returned even for an entry shown by its name, and the picker closes
                // right after.
                result.putExtra("sku", entries.get(position).getEntryCode());
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(listView);
    }
}
