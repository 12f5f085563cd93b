/*
 * Acquires and releases server-side locks on an entity through one shared instance. Each call
 * builds a JSON body from the entity's id, type and code, puts the endpoint path under "URL" in a
 * Bundle, and runs EntityLockAsyncTaskPost on AsyncTask's thread pool, so several requests can run
 * in parallel. An anonymous AsyncTaskListener turns the MizeResponse into a call on the caller's
 * EntityLockListener: a parsed EntityLock when acquire succeeds, null when release succeeds, or
 * the joined server messages on failure.
 */
package com.selvimex.common;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.entitylock.EntityLock;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PerformEntityLock {
    /**
     * Created eagerly when the class loads. The class keeps no other state, so every caller shares
     * this one instance.
     */
    private static PerformEntityLock performEntityLock = new PerformEntityLock();

    public static PerformEntityLock getInstance() {
        return performEntityLock;
    }

    /**
     * This method is used to perform a lock
     * @param context
     * @param entityId
     * @param entityType
     * @param entityCode
     * @param entityStatus
     * @param entityLockListener
     */
    public void acquireLock(final AppCompatActivity context, String entityId, String entityType, String entityCode, String entityStatus, final EntityLockListener entityLockListener) {
        // When the ENABLE_ENTITY_LOCK feature is off, nothing is sent and the listener is never
        // called, so callers must not wait for a callback.
        if (AccessControlManager.getInstance().isFeatureIncluded(context, "ENABLE_ENTITY_LOCK")) {
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskInProgress(int percentage) {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    try {
                        // A null response or missing meta produces no callback at all.
                        if (mizeResponse != null && mizeResponse.getMeta() != null) {
                            if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                Gson gson = new Gson();
                                // Only the first item is read. getString returns its
                                // entityLockInfo value as JSON text, which Gson maps onto
                                // EntityLock; a missing item or key throws, and the catch swallows
                                // it with no callback.
                                JSONObject jsonObject = new JSONObject(gson.toJson(mizeResponse.getItems().get(0)));
                                EntityLock psnLock = gson.fromJson(jsonObject.getString("entityLockInfo"), EntityLock.class);
                                // Marks the returned lock as held before handing it to the
                                // listener.
                                psnLock.setHoldLock("Y");
                                entityLockListener.onLockSuccess(psnLock);
                            } else {
                                String message = "";

                                for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                    message += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                                }

                                // Failure is reported only when the joined text contains "locked"
                                // (case-sensitive); any other server error leaves the listener
                                // uncalled.
                                if (message.contains("locked")) {
                                    entityLockListener.onLockFailure(message);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            try {
                Bundle bundle = new Bundle();
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put with a null value removes the key, so null arguments are left out
                // of the body.
                jsonObject.put("entityId", entityId);
                jsonObject.put("entityType", entityType);
                jsonObject.put("entityCode", entityCode);
                jsonObject.put("entityStatus", entityStatus);
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("holdLock", "Y");
                jsonObject.put("entityLockInfo", jsonObject1);
                bundle.putString("URL", "/entitylock/acquire");
                EntityLockAsyncTaskPost entityLockAsyncTask = new EntityLockAsyncTaskPost(context, jsonObject.toString(), bundle, asyncTaskListener);
                // THREAD_POOL_EXECUTOR runs this request alongside other AsyncTasks instead of
                // queuing it behind them on the serial executor.
                entityLockAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to perform a unLock
     * @param context
     * @param entityId
     * @param entityType
     * @param entityCode
     * @param lockToken
     * @param entityLockListener
     */
    public void releaseLock(final AppCompatActivity context, String entityId, String entityType, String entityCode, String lockToken, final EntityLockListener entityLockListener) {
        // Unlike acquireLock, this does not check the ENABLE_ENTITY_LOCK feature and always sends
        // the request.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("entityId", entityId);
            jsonObject.put("entityType", entityType);
            jsonObject.put("entityCode", entityCode);
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("holdLock", "Y");
            // The token says which held lock to release; the body also repeats holdLock "Y" inside
            // entityLockInfo, as acquire does.
            jsonObject.put("lockToken", lockToken);
            jsonObject.put("entityLockInfo", jsonObject1);
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/entitylock/release");
            EntityLockAsyncTaskPost entityLockAsyncTask1 = new EntityLockAsyncTaskPost(context, jsonObject.toString(), bundle, new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {

                }

                @Override
                public void OnTaskInProgress(int percentage) {

                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    if (mizeResponse != null && mizeResponse.getMeta() != null) {
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            // Success passes null instead of an EntityLock, so onLockSuccess must
                            // accept null.
                            entityLockListener.onLockSuccess(null);
                        } else {
                            String message = "";

                            for (int i = 0; i < mizeResponse.getMeta().getAppMessages().size(); i++) {
                                message += mizeResponse.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                            }
                            // Unlike acquire, every failure is reported, whatever the message
                            // text.
                            entityLockListener.onLockFailure(message);
                        }
                    }
                }
            });
            entityLockAsyncTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
