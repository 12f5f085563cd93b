package com.selvimex.support.asynctaskpost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the PDF of a support request: GET the bundle's "URL" (default
 * /generate/pdf) with its "entityId" and "entityType"; the answer names generatedPdfName and pdfName.
 */
public class SupportPrintPdfAsyncTaskPost extends GenericAsyncTask {

    public SupportPrintPdfAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        super(activity, withRequest(args), query(args), listener, true);
    }

    private static Bundle withRequest(Bundle args) {
        if (args.getString("URL") == null)
            args.putString("URL", "/generate/pdf");
        args.putString("REQUEST_TYPE", "GET");
        return args;
    }

    private static Map<String, String> query(Bundle args) {
        Map<String, String> query = new HashMap<String, String>();
        query.put("entityId", args.getString("entityId"));
        query.put("entityType", args.getString("entityType"));
        return query;
    }
}
