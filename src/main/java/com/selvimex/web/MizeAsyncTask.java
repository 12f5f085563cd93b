package com.selvimex.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.FormEntityRequest;

import java.util.concurrent.Executor;

/**
 * Base of the PDI web tasks: the subclass does its call in doInBackground() and fills
 * mizeDomain, mSuccess, mReturnString and sCompletedIntent; once onPostExecute() has run, the
 * completion intent is broadcast to the listening context.
 */
public abstract class MizeAsyncTask extends AsyncTask<Void, Void, Void> {

    public static final Executor THREAD_POOL = AsyncTask.THREAD_POOL_EXECUTOR;

    protected Context sListener;
    protected FormEntityRequest entities;
    protected ProgressDialog progress;
    protected MizeResponse mizeDomain;
    protected String mReturnString;
    protected boolean mSuccess;
    protected Intent sCompletedIntent;
    protected Gson gson = new Gson();

    protected abstract Void doInBackground();

    public abstract void onPostExecute();

    @Override
    protected Void doInBackground(Void... params) {
        return doInBackground();
    }

    @Override
    protected void onPostExecute(Void result) {
        onPostExecute();
        if (sCompletedIntent != null && sListener != null) {
            sListener.sendBroadcast(sCompletedIntent);
        }
    }

    /**
     * True (and mSuccess set) when the response status is SUCCESS.
     */
    protected boolean checkForSuccess() {
        mSuccess = mizeDomain != null && mizeDomain.getMeta() != null
                && "SUCCESS".equalsIgnoreCase(mizeDomain.getMeta().getStatus());
        return mSuccess;
    }
}
