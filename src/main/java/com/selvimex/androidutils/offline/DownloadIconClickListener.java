package com.selvimex.androidutils.offline;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Told when the download icon of an inbox card is tapped, with the card's progress bar, the icon
 * and the record's code, so the record can be kept for offline use.
 */
public interface DownloadIconClickListener {
    void onDownloadIconClicked(ProgressBar loadingProgressBar, TextView downloadIcon, String imageCode);
}
