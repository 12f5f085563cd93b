/*
 * Hands a download request to DownloadService: the details go into a Bundle of string extras on a
 * service-start Intent, while the listener and the extra object stay in this one shared instance,
 * where the service reads them back through the two getters. Each call replaces both, so a service
 * start sees whatever the most recent call stored.
 */
package com.selvimex.androidutils.offline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class DownloadHtmlManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static DownloadHtmlManager ourInstance = new DownloadHtmlManager();
    private DownloadListener downloadListener;
    Object object;

    public static DownloadHtmlManager getInstance() {
        return ourInstance;
    }

    private DownloadHtmlManager() {
    }

    public void download(Context context, String title, String selectedtype, String selectedId, String url,
                         String brand, String selectedItemContentType, String selectedResultSummary, String selectedResultDetails, Object object,
                         DownloadListener downloadlistener) {

        this.object = object;
        downloadListener = downloadlistener;

        Bundle b = new Bundle();
        b.putString("URL", url);
        b.putString("TITLE", title);
        b.putString("BRAND", brand);
        b.putString("SELECTEDRESULTSUMMARY", selectedResultSummary);
        b.putString("SELECTEDRESULTDETAILS", selectedResultDetails);
        b.putString("SELECTEDID", selectedId);
        b.putString("SELECTEDCONTENTTYPE", selectedItemContentType);
        b.putString("SELECTEDTYPE",selectedtype);
        Intent i = new Intent(context, DownloadService.class);
        i.putExtras(b);
        context.startService(i);
    }
    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public Object getViewHolderObject() {
        return object;
    }
}
