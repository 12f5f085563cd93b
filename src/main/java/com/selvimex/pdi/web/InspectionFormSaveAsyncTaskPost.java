package com.selvimex.pdi.web;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Saves an inspection form: posts the bundle's "INSPECTION_FORM_OBJ" (the form JSON, Base64
 * encoded) to /inspectionForm/save, or to the bundle's "URL" when given. The summary screens
 * (isMeta) show their own progress, so the task shows none for them.
 */
public class InspectionFormSaveAsyncTaskPost extends JsonPostAsyncTaskPost {

    public InspectionFormSaveAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        this(activity, args, asyncTaskListener, false);
    }

    public InspectionFormSaveAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener, boolean isMeta) {
        super(activity, args, asyncTaskListener, isMeta, "URL", "/inspectionForm/save", "INSPECTION_FORM_OBJ");
    }
}
