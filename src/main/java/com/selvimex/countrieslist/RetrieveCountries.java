/*
 * Wraps one asynchronous POST. getListOfCountries copies the caller's "json" string into a new
 * request bundle, runs it through the shared post task and hands the response to the listener
 * given at construction. The start and progress callbacks are left empty, so the listener hears
 * only of completion.
 */
package com.selvimex.countrieslist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

/**
 * Fetches the countries (name, code, code3) for the locale in the bundle's "json" body from
 * POST /country/retrieveAll.
 */
public class RetrieveCountries {
    private final RetrieveCountryListListener listener;

    public RetrieveCountries(RetrieveCountryListListener listener) {
        this.listener = listener;
    }

    /**
     * The incoming bundle must carry "json": Bundle.getString returns null for a missing key, and
     * that null becomes the postString.
     */
    public void getListOfCountries(AppCompatActivity activity, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("URL", "/country/retrieveAll");
        args.putString("postString", bundle.getString("json"));
        new GenericPostDataAsyncTaskPost(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // The response is passed on unchanged, without any status check here.
                listener.onRetrieveAllCountriesAsList(response);
            }
        }, false).execute();
    }
}
