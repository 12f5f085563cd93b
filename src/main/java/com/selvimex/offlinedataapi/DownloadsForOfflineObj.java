package com.selvimex.offlinedataapi;

import java.util.ArrayList;

/**
 * The list of offline_downloads_list.json: what master data can be downloaded for offline use.
 */
public class DownloadsForOfflineObj {

    private ArrayList<DownloadsforOffline> downloadsForOffline;

    public ArrayList<DownloadsforOffline> getDownloadsForOffline() {
        return downloadsForOffline;
    }
}
