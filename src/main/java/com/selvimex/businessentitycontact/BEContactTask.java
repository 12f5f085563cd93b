/*
 * Builds a URL and a POST body from the caller's bundle, runs them through
 * GenericPostDataAsyncTaskPost, and reads the MizeResponse in the completion callback. Both modes
 * use the same success test; only the mail check rewrites the status, and only a save hands on a
 * typed contact.
 */
package com.selvimex.businessentitycontact;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntityContact;

/**
 * Business-entity contact requests. With "is_mail_check" it asks service_url (/user/byEmail)
 * whether a user has the bundle's "email": the answer counts as found only when it holds a
 * record. Otherwise it posts the bundle's "contact" JSON to service_url (default /beContact/save)
 * and hands back the saved contact.
 */
public class BEContactTask {
    private final BEContactTaskListener listener;

    public BEContactTask(BEContactTaskListener listener) {
        this.listener = listener;
    }

    public void retrieveBEContactDetails(AppCompatActivity activity, Bundle bundle) {
        final boolean isMailCheck = bundle.getBoolean("is_mail_check", false);
        Bundle args = new Bundle();
        if (isMailCheck) {
            JsonObject body = new JsonObject();
            body.addProperty("email", bundle.getString("email"));
            // A null or empty service_url falls back to the default path, in both branches.
            args.putString("URL", bundle.getString("service_url") != null && !bundle.getString("service_url").isEmpty()
                    ? bundle.getString("service_url") : "/user/byEmail");
            args.putString("postString", body.toString());
        } else {
            args.putString("URL", bundle.getString("service_url") != null && !bundle.getString("service_url").isEmpty()
                    ? bundle.getString("service_url") : "/beContact/save");
            // The contact JSON is posted as it stands, so the bundle must already hold it as a
            // string.
            args.putString("postString", bundle.getString("contact"));
        }
        new GenericPostDataAsyncTaskPost(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int percentProgress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // hasRecord requires a SUCCESS status (in any case) and at least one item.
                boolean hasRecord = response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && !response.getItems().isEmpty();
                // For a mail check, a SUCCESS answer with no items becomes FAILURE, so listeners
                // can test the status alone; a null response or a null meta is passed on
                // untouched.
                if (isMailCheck && response != null && response.getMeta() != null && !hasRecord) {
                    response.getMeta().setStatus("FAILURE");
                }
                listener.onBusinessEntityContactRetrieveTaskCompleted(response);
                // The contact callback comes only after the response callback, and never for mail
                // checks; item 0 is turned into a BusinessEntityContact by a Gson round trip.
                if (!isMailCheck && hasRecord) {
                    Gson gson = new Gson();
                    listener.getBEContactAfterRetrieved(gson.fromJson(gson.toJson(response.getItems().get(0)), BusinessEntityContact.class));
                }
            }
        }).execute();
    }
}
