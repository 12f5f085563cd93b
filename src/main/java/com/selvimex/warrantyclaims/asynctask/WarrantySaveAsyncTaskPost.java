package com.selvimex.warrantyclaims.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Saves a warranty claim: posts its JSON to /claim/save (the bundle's "URL" overrides it). The
 * claim's status in the JSON says whether it is a save, a submit or a delete.
 */
public class WarrantySaveAsyncTaskPost extends JsonPostAsyncTaskPost {

    public WarrantySaveAsyncTaskPost(AppCompatActivity activity, String claimJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, claimJson, args, asyncTaskListener);
    }

    @Override
    protected String url() {
        return bundle != null && bundle.getString("URL") != null ? bundle.getString("URL") : "/claim/save";
    }
}
