package com.selvimex.pdi.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Creates a service order from an inspection form: posts the bundle's "INSPECTION_FORM_OBJ" (the
 * form JSON, Base64 encoded) to /inspectionForm/createServiceOrder, or to the bundle's
 * "SERVICE_URL" (e.g. /inspectionForm/createClaim for a claim). The answer names the new record.
 */
public class CreateSOFromInspectionAsyncTaskPost extends JsonPostAsyncTaskPost {

    public CreateSOFromInspectionAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener, false, "SERVICE_URL", "/inspectionForm/createServiceOrder", "INSPECTION_FORM_OBJ");
    }
}
