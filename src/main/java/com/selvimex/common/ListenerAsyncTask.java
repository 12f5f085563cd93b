package com.selvimex.common;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the tasks that answer a TaskListener without a connection check: shows "Please wait..."
 * while running when showProgress is set, then hands the answer to the listener.
 */
public abstract class ListenerAsyncTask<P, R> extends AsyncTask<P, Integer, R> {

    protected AppCompatActivity context;
    private boolean showProgress;
    private TaskListener<R> listener;
    private ProgressDialog progressDialog;

    public ListenerAsyncTask(AppCompatActivity context, boolean showProgress, TaskListener<R> listener) {
        this.context = context;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context != null && !context.isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        if (listener != null) {
            listener.OnTaskStarted();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.OnTaskInProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(R response) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (listener != null) {
            listener.OnTaskCompleted(response);
        }
    }
}
