/*
 * Posts the caller's JSON body to the state list service and hands the server's answer to the
 * listener given at construction. That listener is the only output.
 */
package com.selvimex.statelistservice;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

/**
 * Fetches the states of the country named by "code3" in the bundle's "json" body from
 * POST /state/retrieveAll.
 */
public class RetrieveStates {
    /**
     * Receives each completed answer; fixed at construction.
     */
    private final RetreiveStateListener listener;

    public RetrieveStates(RetreiveStateListener listener) {
        this.listener = listener;
    }

    public void getListOfStates(AppCompatActivity activity, Bundle bundle) {
        Bundle args = new Bundle();
        args.putString("URL", "/state/retrieveAll");
        // The value under "json" goes through as the post body as is.
        args.putString("postString", bundle.getString("json"));
        // Start and progress events are ignored; false is passed as the task's last flag.
        new GenericPostDataAsyncTaskPost(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // No status check is made here, so the listener must handle failed answers itself.
                listener.onRetreiveListOfStates(response);
            }
        }, false).execute();
    }
}
