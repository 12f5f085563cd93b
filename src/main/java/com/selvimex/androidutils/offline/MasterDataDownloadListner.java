package com.selvimex.androidutils.offline;

import com.selvimex.domain.MizeResponse;

/**
 * Told when MasterDataDownloadHandler.downloadData starts downloading one master-data record and
 * when it has ended (saved for offline or not, with the server's answer).
 */
public interface MasterDataDownloadListner {

    void downloadStarted(String entityName);

    void downloadCompleted(boolean status, MizeResponse response);
}
