package com.selvimex.androidutils.offline;

import java.util.ArrayList;

/**
 * The asset offline_sb_downloads.json: for each smart-blox, the card items its offline records
 * are shown with.
 */
public class OfflineSBDownloadsObj {

    private ArrayList<OfflineSbRecord> offlineSbRecords;

    public ArrayList<OfflineSbRecord> getOfflineSbRecords() {
        return offlineSbRecords;
    }
}
