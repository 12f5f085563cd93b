package com.selvimex.androidutils.print;

import com.selvimex.domain.MizeResponse;

/**
 * Gets the answer of a PDF generation request (PdfDownloadAsyncTaskPost): the attachment to
 * download in items[0], or null when the call failed.
 */
public interface PdfDownloadAsyncTaskListener {
    void onDownloadCompleted(MizeResponse mizeResponse);
}
