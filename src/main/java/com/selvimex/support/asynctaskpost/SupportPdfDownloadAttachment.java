package com.selvimex.support.asynctaskpost;

import com.selvimex.dywidgets.MZBaseDyActivity;

/**
 * Downloads a support request's generated PDF, keeps it in the app's files and opens it: the
 * record screens' download.
 */
public class SupportPdfDownloadAttachment extends MZBaseDyActivity.DownloadAttachment {

    public SupportPdfDownloadAttachment(MZBaseDyActivity activity, String generatedPdfName, String pdfName) {
        activity.super(generatedPdfName, pdfName);
    }
}
