/*
 * Wraps EntityXrefAsyncTaskManager so a caller supplies only an activity and a request bundle and
 * gets its answers through an EntityXrefListener. Every completion first hands over the raw
 * response. A second call with the first item's result list follows only when the status is
 * SUCCESS and there is at least one item. The task runs on AsyncTaskManager.THREAD_POOL.
 */
package com.selvimex.entityxref;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.xref.EntityXRef;

/**
 * Runs a cross-reference request and tells the listener the answer and, on success, the result
 * list of the returned cross reference.
 */
public class EntityXrefAsynchTask {

    private final EntityXrefListener listener;

    public EntityXrefAsynchTask(EntityXrefListener listener) {
        this.listener = listener;
    }

    public void processEntityXrefRequest(AppCompatActivity activity, Bundle bundle) {
        processEntityXrefRequest(activity, bundle, false);
    }

    public void processEntityXrefRequest(AppCompatActivity activity, Bundle bundle, boolean hideProgress) {
        new EntityXrefAsyncTaskManager(activity, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // This also runs for failed and null responses, so the listener's response method
                // must cope with both.
                listener.onEntityXrefCompleted(response);
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && !response.getItems().isEmpty()) {
                    Gson gson = new Gson();
                    // The item arrives as a generic object; a round trip through JSON turns it
                    // into an EntityXRef.
                    EntityXRef entityXRef = gson.fromJson(gson.toJson(response.getItems().get(0)), EntityXRef.class);
                    // The list handed over here is whatever the cross reference carries, including
                    // null.
                    listener.onEntityXrefCompleted(entityXRef.getResultList());
                }
            }
        }, hideProgress).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }
}
