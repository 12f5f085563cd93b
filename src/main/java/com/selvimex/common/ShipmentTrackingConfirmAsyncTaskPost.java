package com.selvimex.common;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;

/**
 * Posts a shipment (bundle "postString") to the confirm or rates URL (bundle "URL"): the generic
 * post task under the name the shipment screen uses.
 */
public class ShipmentTrackingConfirmAsyncTaskPost extends GenericPostDataAsyncTaskPost {

    public ShipmentTrackingConfirmAsyncTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, args, asyncTaskListener);
    }
}
