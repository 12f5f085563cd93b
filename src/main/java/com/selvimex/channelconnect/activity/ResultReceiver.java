package com.selvimex.channelconnect.activity;

import android.os.Handler;

/**
 * Receives the app-data download's reports: the percentage done as text under RESULT_MESSAGE,
 * and RESULT_SUCCESS once all is downloaded.
 */
public class ResultReceiver extends android.os.ResultReceiver {

    public static final String RESULT_MESSAGE = "RESULT_MESSAGE";
    public static final int RESULT_PROGRESS = 1;
    public static final int RESULT_SUCCESS = 2;

    public ResultReceiver(Handler handler) {
        super(handler);
    }
}
