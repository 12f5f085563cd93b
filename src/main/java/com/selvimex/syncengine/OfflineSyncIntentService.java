package com.selvimex.syncengine;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.servicemanager.ServiceManager;

import org.apache.http.entity.StringEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs one backend request off the main thread. Extras: "URL", "ServiceRequestType" (GET or
 * POST), "postString" (POST body), "query_params" (a Bundle of GET parameters), "save_to_realm"
 * with "realm_key" (keep the answer in the sync store under that key), "smartblox_name" and
 * "RECORD_ID" (an offline record being synced). The answer text goes back to the ResultReceiver
 * "intent_service_listener" under "intent_service_result" (null when the call failed), with
 * "waitingIntentCount", the requests still queued.
 */
public class OfflineSyncIntentService extends IntentService {

    public static final String RESULT_KEY = "intent_service_result";
    private static final AtomicInteger waiting = new AtomicInteger();

    public OfflineSyncIntentService() {
        super(OfflineSyncIntentService.class.getName());
    }

    @Override
    public void onStart(Intent intent, int startId) {
        waiting.incrementAndGet();
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int left = waiting.decrementAndGet();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            return;
        }
        ResultReceiver receiver = extras.getParcelable("intent_service_listener");
        String recordId = extras.getString("RECORD_ID");
        String sbName = extras.getString("smartblox_name");
        if (receiver != null && sbName != null) {
            Bundle status = new Bundle();
            status.putBoolean("intent_service_status_update", true);
            status.putString("smartblox_name", sbName);
            status.putString("RECORD_ID", recordId);
            receiver.send(1, status);
        }

        String result = request(extras.getString("URL"), extras.getString("ServiceRequestType", "GET"),
                extras.getString("postString"), extras.getBundle("query_params"));
        if (result != null && extras.getBoolean("save_to_realm", false) && extras.getString("realm_key") != null) {
            SyncHandler.getInstance().saveDataObject(this, extras.getString("realm_key"), result);
        }
        if (receiver != null) {
            Bundle resultData = new Bundle();
            resultData.putString(RESULT_KEY, result);
            resultData.putString("RECORD_ID", recordId);
            resultData.putString("smartblox_name", sbName);
            resultData.putInt("waitingIntentCount", left);
            receiver.send(result != null ? 0 : -1, resultData);
        }
    }

    /** The answer's text, or null when there is no answer. */
    static String request(String url, String type, String body, Bundle queryParams) {
        try {
            MZNetworkResponse response;
            if ("POST".equalsIgnoreCase(type)) {
                response = ServiceManager.getInstance().getNetworkResponse(url, "POST", null, null,
                        new StringEntity(body == null ? "" : body, "UTF-8"));
            } else {
                Map<String, String> params = new HashMap<String, String>();
                if (queryParams != null) {
                    for (String key : queryParams.keySet()) {
                        Object value = queryParams.get(key);
                        params.put(key, value == null ? null : value.toString());
                    }
                }
                response = ServiceManager.getInstance().getNetworkResponse(url, type, params, "");
            }
            return response != null ? response.getData() : null;
        } catch (Exception e) {
            Log.e("OfflineSyncIntentService", "" + e.getMessage());
            return null;
        }
    }
}
