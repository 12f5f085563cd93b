/*
 * Retrieves one parts return by its id through GetDetailsAsyncPost, pointed at the part return
 * retrieve service.
 */
package com.selvimex.partreturns.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GetDetailsAsyncPost;

/**
 * Retrieves one parts return by id (GET /partsreturn/retrieve?id=).
 */
public class PartsReturnsDetailsAsyncPost extends GetDetailsAsyncPost {

    public PartsReturnsDetailsAsyncPost(AppCompatActivity activity, String entityId, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, entityId, returnUrl(args), asyncTaskListener);
    }

    /**
     * Writes SERVICE_URL into the caller's own bundle and returns it, so that bundle keeps the key
     * afterwards.
     */
    private static Bundle returnUrl(Bundle args) {
        args.putString("SERVICE_URL", "/partsreturn/retrieve");
        return args;
    }
}
