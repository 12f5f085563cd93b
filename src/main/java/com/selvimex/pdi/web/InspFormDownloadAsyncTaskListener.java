package com.selvimex.pdi.web;

import com.selvimex.domain.FileAttachment;

/**
 * Told when an inspection PDF download ends: the file, or null when it failed.
 */
public interface InspFormDownloadAsyncTaskListener {

    void onDownloadCompleted(FileAttachment attachment);
}
