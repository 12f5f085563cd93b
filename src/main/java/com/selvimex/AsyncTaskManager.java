/*
 * Subclasses supply the background work; this base handles both UI-thread ends of the AsyncTask
 * life cycle. onPreExecute either starts normally, showing the optional dialog and calling
 * OnTaskStarted, or, when offline, cancels and completes at once with null. onPostExecute and that
 * offline path both go through onTempPostExecute, which dismisses the dialog before
 * OnTaskCompleted. The progress dialog is the only state the two ends share.
 */
package com.selvimex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.domain.MizeResponse;

import java.util.concurrent.Executor;

/**
 * Base of the request tasks: checks the connection before the call, shows a progress dialog
 * unless hideProgress is set, and hands the parsed response to the listener.
 */
public abstract class AsyncTaskManager extends AsyncTask<Void, Integer, MizeResponse> {

    /**
     * Shared pool for running tasks in parallel instead of on AsyncTask's default serial executor.
     */
    public static final Executor THREAD_POOL = AsyncTask.THREAD_POOL_EXECUTOR;

    protected AppCompatActivity context;
    protected Bundle bundle;
    protected AsyncTaskListener listener;
    protected boolean hideProgress;
    private ProgressDialog progressDialog;

    public AsyncTaskManager(AppCompatActivity context, Bundle bundle, AsyncTaskListener listener) {
        this.context = context;
        this.bundle = bundle;
        this.listener = listener;
    }

    public AsyncTaskManager(AppCompatActivity context, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
        this(context, bundle, listener);
        this.hideProgress = hideProgress;
    }

    @Override
    protected void onPreExecute() {
        if (ConnectionManager.getInstance().isInternetAvailable(context)) {
            // No dialog is shown for a finishing activity, since adding a window to it can fail;
            // the listener is still told the task started.
            if (!hideProgress && !context.isFinishing()) {
                showProgressDialog(context);
            }
            if (listener != null) {
                listener.OnTaskStarted();
            }
        } else {
            // A task cancelled before it runs never reaches onPostExecute, so the null result is
            // delivered here directly. The listener then gets OnTaskCompleted(null) without a
            // preceding OnTaskStarted.
            cancel(true);
            Toast.makeText(context.getApplicationContext(), "Please check internet connection", Toast.LENGTH_SHORT).show();
            onTempPostExecute(null);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.OnTaskInProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(MizeResponse mizeResponse) {
        onTempPostExecute(mizeResponse);
    }

    /**
     * Closes the progress dialog and hands the response to the listener; also used to deliver an
     * offline answer without running the request.
     */
    protected void onTempPostExecute(MizeResponse mizeResponse) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss can throw once the activity's window is gone; catching it keeps the listener
            // call below reachable.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.OnTaskCompleted(mizeResponse);
        }
    }

    protected void showProgressDialog(AppCompatActivity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
