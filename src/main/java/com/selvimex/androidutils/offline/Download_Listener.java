package com.selvimex.androidutils.offline;

/**
 * Told when a document download (CouchbaseHandler.download) ends: whether it worked, the
 * document's id and the file it was written to.
 */
public interface Download_Listener {

    void onDownloadCompleted(boolean isDownloaded, String id, String filePath);
}
