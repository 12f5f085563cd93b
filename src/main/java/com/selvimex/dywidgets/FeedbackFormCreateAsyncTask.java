package com.selvimex.dywidgets;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Asks the server for a feedback form (Pre-Audit, Attendance Report...) of a service order: posts
 * the request built from feedback_form_request.json to /feedbackForm/create (or the bundle's
 * "URL"); items[0] holds entityId and formInstance.formDefinition.
 */
public class FeedbackFormCreateAsyncTask extends JsonPostAsyncTaskPost {

    public FeedbackFormCreateAsyncTask(AppCompatActivity activity, String requestJson, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, requestJson, args, asyncTaskListener);
    }

    @Override
    protected String url() {
        return bundle != null ? bundle.getString("URL", "/feedbackForm/create") : "/feedbackForm/create";
    }
}
