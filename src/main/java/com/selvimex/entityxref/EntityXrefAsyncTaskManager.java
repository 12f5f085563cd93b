package com.selvimex.entityxref;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.JsonPostAsyncTaskPost;

/**
 * Posts a cross-reference request (bundle "entityXRef", an EntityXRef JSON) to the bundle's
 * "service_url" (/entityXRef/retrievexref); the answer's items[0] is the cross reference with its
 * resultList filled.
 */
public class EntityXrefAsyncTaskManager extends JsonPostAsyncTaskPost {

    public EntityXrefAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        this(activity, args, listener, false);
    }

    public EntityXrefAsyncTaskManager(AppCompatActivity activity, Bundle args, AsyncTaskListener listener, boolean hideProgress) {
        super(activity, args, listener, hideProgress, "service_url", null, "entityXRef");
    }
}
