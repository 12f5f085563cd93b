/*
 * Backs a list of inbox rows, one per map in the given list: each row shows the map's itemName
 * value next to an arrow label in the supplied typeface. Rows are inflated once and then reused
 * through convertView, and a row's position also serves as its id.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvimex.channelconnect.R;
import com.selvimex.registration.db.MyDataBaseHelper;

import java.util.List;
import java.util.Map;

/**
 * The global inbox chooser's rows: one per allowed inbox (itemName, itemSrc), with the icon font
 * arrow the screens use. The registration database helper is the caller's; the rows need nothing
 * from it.
 */
public class InboxItemsAdapter extends BaseAdapter {

    private final Context context;
    private final List<Map<String, String>> inboxItems;
    private final Typeface typeFace;

    public InboxItemsAdapter(Context context, List<Map<String, String>> inboxItems, MyDataBaseHelper dataBaseHelper, Typeface typeFace) {
        this.context = context;
        this.inboxItems = inboxItems;
        this.typeFace = typeFace;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows nothing instead of failing.
        return inboxItems != null ? inboxItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map itself, so a click handler can read both of its keys.
        return inboxItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only a fresh one is inflated; every field is set again
        // below, so no text from an earlier position stays on screen.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.inbox_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.inbox_item_name)).setText(inboxItems.get(position).get("itemName"));
        TextView arrow = (TextView) convertView.findViewById(R.id.inbox_item_arrow);
        // The typeface and arrow text are set on every bind, reused rows included.
        arrow.setTypeface(typeFace);
        arrow.setText(">");
        return convertView;
    }
}
