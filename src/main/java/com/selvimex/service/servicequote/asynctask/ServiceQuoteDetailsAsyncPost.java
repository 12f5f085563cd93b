/*
 * Points the shared detail retrieval at the quote service by writing the retrieve path into the
 * caller's bundle before GetDetailsAsyncPost receives it.
 */
package com.selvimex.service.servicequote.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GetDetailsAsyncPost;

/**
 * Retrieves one service quote by id (GET /servicequote/retrieve?id=).
 */
public class ServiceQuoteDetailsAsyncPost extends GetDetailsAsyncPost {

    public ServiceQuoteDetailsAsyncPost(AppCompatActivity activity, String entityId, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, entityId, quoteUrl(args), asyncTaskListener);
    }

    /**
     * A static helper because it must run inside the super call; it writes into the caller's
     * bundle itself, so args must not be null.
     */
    private static Bundle quoteUrl(Bundle args) {
        args.putString("SERVICE_URL", "/servicequote/retrieve");
        return args;
    }
}
