package com.selvimex.androidutils.singleClick;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/**
 * An item click listener that ignores a second tap arriving within a second of the last one, so a
 * double tap opens a row only once.
 */
public abstract class AdapterSingleClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long lastClickTime = 0;

    public abstract void onAdapterSingleClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onAdapterSingleClick(parent, view, position, id);
    }
}
