package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;

/**
 * Posts a technician's resource activity (work status, clock in/out, reported time) as JSON to the
 * bundle's "service_url" (e.g. /resourceActivity) and returns the parsed response.
 */
public class TechnicianActivitySaveAsync extends JsonPostAsyncTaskPost {

    public TechnicianActivitySaveAsync(AppCompatActivity activity, String reqJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, reqJson, args, asyncTaskListener);
    }

    @Override
    protected String url() {
        return bundle.getString("service_url", "/resourceActivity");
    }
}
