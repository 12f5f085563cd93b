/*
 * Backs a list view with the given document list: the count and items come straight from the list,
 * the row id is the position, and each row is the platform's one-line item layout showing the
 * document's name.
 */
package com.selvimex.knowledgecenter.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.knowledgecenter.common.Document;

import java.util.List;

/**
 * One row per owner-support document, showing its name.
 */
public class KCOwnerSupportResultsDisplayAdapter extends BaseAdapter {

    private AppCompatActivity context;
    private List<Document> documentList;

    public KCOwnerSupportResultsDisplayAdapter(AppCompatActivity context, List<Document> documentList) {
        this.context = context;
        // The list is kept by reference, so later changes to it show after notifyDataSetChanged; a
        // null list makes getCount throw.
        this.documentList = documentList;
    }

    @Override
    public int getCount() {
        return documentList.size();
    }

    @Override
    public Object getItem(int position) {
        return documentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place, not the document, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row passed in by the list view is reused; inflation happens only when there
        // is none.
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(documentList.get(position).getName());
        return convertView;
    }
}
