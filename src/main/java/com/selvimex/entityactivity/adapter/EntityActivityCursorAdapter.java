package com.selvimex.entityactivity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Shows the timeline rows of entityactivity.db, one line per activity type.
 */
public class EntityActivityCursorAdapter extends SimpleCursorAdapter {

    public EntityActivityCursorAdapter(Context context, Cursor cursor) {
        super(context, android.R.layout.simple_list_item_1, cursor, new String[]{"entity_activity_type"}, new int[]{android.R.id.text1}, 0);
    }
}
