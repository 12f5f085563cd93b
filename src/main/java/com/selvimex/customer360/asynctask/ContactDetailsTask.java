/*
 * Builds a request bundle from two caller-supplied entries, the service path and the JSON body,
 * and runs the shared post task on AsyncTaskManager.THREAD_POOL. Each of the three task callbacks
 * (start, progress, completion) is forwarded one-to-one to the listener given at construction, so
 * that listener can drive a progress display as well as handle the result.
 */
package com.selvimex.customer360.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

/**
 * Posts the customer's contact search (CONTACT_DETAILS_POST_DATA) to CONTACT_DETAILS_SERVICE_URL
 * (customer360_services.properties customer.search.results) and tells the listener the answer.
 */
public class ContactDetailsTask {
    private final ContactDetailsTaskListener listener;

    public ContactDetailsTask(ContactDetailsTaskListener listener) {
        this.listener = listener;
    }

    public void getContactDetails(AppCompatActivity activity, Bundle params) {
        Bundle args = new Bundle();
        // Both keys are read without checks; a missing key puts null into the request bundle.
        args.putString("URL", params.getString("CONTACT_DETAILS_SERVICE_URL"));
        args.putString("postString", params.getString("CONTACT_DETAILS_POST_DATA"));
        // Started with executeOnExecutor on AsyncTaskManager.THREAD_POOL, unlike
        // RetrieveCountries, which calls execute().
        new GenericPostDataAsyncTaskPost(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
                listener.onContactDetailsTaskStarted();
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
                listener.onContactDetailsTaskProgress(percentProgress);
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                listener.onContactDetailsTaskCompleted(response);
            }
        }).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
