package com.selvimex.androidutils.print;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The PDF generation request of the print menus under the name the record screens import: the
 * service order's task, which GETs the bundle's "serviceUrl" for its "entityId"/"entityType" and
 * hands the answer (generatedPdfName, pdfName) to the listener.
 */
public class PdfDownloadAsyncTaskPost extends com.selvimex.service.serviceorder.asynctask.PdfDownloadAsyncTaskPost {

    public PdfDownloadAsyncTaskPost(AppCompatActivity context, Bundle bundle, PdfDownloadAsyncTaskListener listener) {
        super(context, bundle, listener);
    }
}
