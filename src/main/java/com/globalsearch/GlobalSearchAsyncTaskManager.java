package com.globalsearch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Posts a search request (bundle "postString", a SearchRequest JSON) to /generic/searchResults
 * and returns the page of records it found.
 */
public class GlobalSearchAsyncTaskManager extends JsonPostAsyncTaskPost {

    public GlobalSearchAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        this(activity, args, asyncTaskListener, false);
    }

    public GlobalSearchAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean hideProgress) {
        super(activity, args, asyncTaskListener, hideProgress, null, null, "postString");
    }

    @Override
    protected String url() {
        return "/generic/searchResults";
    }
}
