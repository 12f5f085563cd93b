package com.selvimex.syncengine;

import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives what OfflineSyncIntentService reports about one request: status updates
 * ("intent_service_status_update") and the answer ("intent_service_result").
 */
public class IntentServiceListener extends ResultReceiver {

    public IntentServiceListener(Handler handler) {
        super(handler);
    }
}
