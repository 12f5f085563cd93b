/*
 * Runs one POST to /generic/searchResults with the given request body and shows the result's total
 * record count in a TextView. The progress bar is made visible in onPreExecute and hidden again in
 * onPostExecute.
 */
package com.selvimex.partinformation.asynctask;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;

/**
 * Counts the items of one related-item search (POST /generic/searchResults) and shows the count in
 * txtcount; the progress bar shows until the answer comes.
 */
public class PartsInfoItemsCountAsyncTaskPost extends GenericPostDataAsyncTaskPost {
    private final ProgressBar progressBar;
    private final TextView txtcount;

    public PartsInfoItemsCountAsyncTaskPost(AppCompatActivity activity, String requestString, ProgressBar progressBar, TextView txtcount) {
        super(activity, request(requestString), null, false);
        this.progressBar = progressBar;
        this.txtcount = txtcount;
    }

    /**
     * Static because it runs inside the super(...) call, before this object's fields are set.
     */
    private static Bundle request(String requestString) {
        Bundle args = new Bundle();
        args.putString("URL", "/generic/searchResults");
        args.putString("postString", requestString);
        return args;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(MizeResponse response) {
        progressBar.setVisibility(View.GONE);
        // A missing response, meta or total count shows "0" rather than leaving the previous text;
        // a failed request whose meta is null still reads 0.
        if (response != null && response.getMeta() != null && response.getMeta().getTotalRecords() != null) {
            txtcount.setText(String.valueOf(response.getMeta().getTotalRecords()));
        } else {
            txtcount.setText("0");
        }
    }
}
