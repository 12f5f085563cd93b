/*
 * Writes the service URL into the caller's bundle before handing the bundle to the shared
 * cross-reference task.
 */
package com.selvimex.support.asynctaskpost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.entityxref.EntityXrefAsyncTaskManager;

/**
 * Posts a support request's cross-reference request (bundle "entityXRef") to
 * android_utils_services.properties RETRIEVE_XREF.
 */
public class SupportEntityXRefAsyncTaskPost extends EntityXrefAsyncTaskManager {

    public SupportEntityXRefAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        // withUrl runs as the argument to super, so the URL is in place before the parent task is
        // built; the caller's bundle is changed in place.
        super(activity, withUrl(activity, args), listener);
    }

    private static Bundle withUrl(AppCompatActivity activity, Bundle args) {
        args.putString("service_url", CommonUtilities.getInstance().getServiceProperties(activity, "android_utils_services.properties")
                .getProperty("RETRIEVE_XREF", "/entityXRef/retrievexref"));
        return args;
    }
}
