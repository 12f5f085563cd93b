/*
 * Chooses the retrieve URL from the support type currently held by SupportSpecsMeta and writes it
 * into the caller's bundle before the shared GET-details task is built. That singleton must
 * already hold the right type when this is constructed.
 */
package com.selvimex.support.asynctaskpost;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.GetDetailsAsyncPost;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import java.util.Properties;

/**
 * Fetches one support request by GET with the bundle's "id": parts support from
 * support_services.properties GET_PARTS_SUPPORTREQUEST (default /partssupport/retrieve), product
 * support from /supportrequest/retrieve.
 */
public class SupportRequestedIdAsynchTaskPost extends GetDetailsAsyncPost {

    public SupportRequestedIdAsynchTaskPost(AppCompatActivity activity, Bundle args, AsyncTaskListener listener) {
        super(activity, withUrl(activity, args), listener);
    }

    private static Bundle withUrl(AppCompatActivity activity, Bundle args) {
        // Product support path; any type other than SB_PARTS_SUPPORT uses it.
        String url = "/supportrequest/retrieve";
        // Case-insensitive, and a null supportTypeSrc gives false, so the product URL.
        if ("SB_PARTS_SUPPORT".equalsIgnoreCase(SupportSpecsMeta.getInstance().supportTypeSrc)) {
            // The properties file is read only for parts support.
            Properties properties = CommonUtilities.getInstance().getServiceProperties(activity, "support_services.properties");
            url = properties.getProperty("GET_PARTS_SUPPORTREQUEST", "/partssupport/retrieve");
        }
        // Overwrites any URL the caller already put in the bundle.
        args.putString("URL", url);
        return args;
    }
}
