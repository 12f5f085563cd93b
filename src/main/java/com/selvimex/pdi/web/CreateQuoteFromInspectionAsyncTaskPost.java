package com.selvimex.pdi.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Creates a service quote from an inspection form: posts the bundle's "INSPECTION_FORM_OBJ" (the
 * form JSON, Base64 encoded) to /inspectionForm/createQuote, or to the bundle's
 * "SERVICE_URL". The answer names the new record.
 */
public class CreateQuoteFromInspectionAsyncTaskPost extends JsonPostAsyncTaskPost {

    public CreateQuoteFromInspectionAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener, false, "SERVICE_URL", "/inspectionForm/createQuote", "INSPECTION_FORM_OBJ");
    }
}
