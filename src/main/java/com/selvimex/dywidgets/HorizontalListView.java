/*
 * Lays out every adapter item at once in a horizontal LinearLayout inside a scroll view, with no
 * view recycling. setAdapter rebuilds the whole row from scratch. Each item's click handler
 * captures its fixed position and forwards it to whichever listener is registered at tap time.
 */
package com.selvimex.dywidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of items that scrolls sideways (the technician's job-status chips). setAdapter draws
 * every item of the adapter; a tap on an item tells the registered listener its position.
 */
public class HorizontalListView extends HorizontalScrollView {

    public interface OnListItemClickListener {
        void onClick(View v, int position);
    }

    private final LinearLayout itemsLayout;
    private OnListItemClickListener listItemClickListener;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView hosts a single direct child, so all items go into this one
        // layout.
        addView(itemsLayout);
    }

    public void setAdapter(ListAdapter adapter) {
        // Clears the old items first, so another call replaces the row; a null adapter leaves the
        // row empty.
        itemsLayout.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passes null as convertView, so the adapter gets no view to reuse and builds one for
            // each position.
            View item = adapter.getView(i, null, itemsLayout);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so registering after setAdapter
                    // still works; with no listener registered, taps do nothing.
                    if (listItemClickListener != null) {
                        listItemClickListener.onClick(v, position);
                    }
                }
            });
            itemsLayout.addView(item);
        }
    }

    public void registerListItemClickListener(OnListItemClickListener listener) {
        this.listItemClickListener = listener;
    }
}
