package com.selvimex.partsorder.asynctask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GetDetailsAsyncPost;

/**
 * Retrieves one parts order by id: GET ?id= at the inbox card's details URL (SERVICE_URL), else at
 * /partsorder/retrieve.
 */
public class PartsOrderDetailsAsyncPost extends GetDetailsAsyncPost {

    public PartsOrderDetailsAsyncPost(AppCompatActivity activity, String entityId, Bundle args, AsyncTaskListener asyncTaskListener) {
        super(activity, entityId, orderUrl(args), asyncTaskListener);
    }

    private static Bundle orderUrl(Bundle args) {
        if (args.getString("SERVICE_URL") == null)
            args.putString("SERVICE_URL", "/partsorder/retrieve");
        return args;
    }
}
