/*
 * Checks that an offline record sent through OfflineSyncIntentService is posted and that its
 * outcome is reported back. The test puts the request's URL, method, body, smartblox name and
 * record id into the intent's extras, together with a ResultReceiver that collects every Bundle it
 * is sent. It then runs the service's handler on the test thread. It expects a status-update
 * report first, then the result report, which carries the record id and the JSON answer.
 */
package com.selvimex.syncengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.selvimex.domain.MizeResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * An offline record is sent through OfflineSyncIntentService to the backend stand-in, the way
 * SyncHandler.syncOfflineSBRecords starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineSyncIntentServiceTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from cleanApp and then a login, so the POST sent later runs as the
        // logged-in technician.
        StandIn.cleanApp();
        StandIn.send("/login", "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
    }

    @Test
    public void offlineRecordIsSavedAndTheAnswerReported() {
        final List<Bundle> reports = new ArrayList<Bundle>();
        // With a null Handler, a local ResultReceiver calls onReceiveResult directly on the
        // sending thread, so reports is already filled when the assertions run.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                reports.add(resultData);
            }
        };
        Bundle extras = new Bundle();
        extras.putString("URL", "/serviceorder/save");
        extras.putString("ServiceRequestType", "POST");
        extras.putString("postString", "{\"entityStatus\":\"Open\",\"description\":\"saved offline\"}");
        extras.putString("smartblox_name", "SB_SERVICE_ORDER");
        extras.putString("RECORD_ID", "offline-1");
        extras.putParcelable("intent_service_listener", receiver);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineSyncIntentService.class).putExtras(extras);

        // create() runs only onCreate; onHandleIntent is then called directly, so the request runs
        // to completion on this thread before the assertions.
        OfflineSyncIntentService service = Robolectric.buildIntentService(OfflineSyncIntentService.class, intent).create().get();
        service.onHandleIntent(intent);

        // Exactly two reports are expected: index 0 is the status update and index 1 holds
        // RECORD_ID and intent_service_result.
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).getBoolean("intent_service_status_update"));
        assertEquals("offline-1", reports.get(1).getString("RECORD_ID"));
        MizeResponse response = new JSONParser<>().covertJsonToDomain(reports.get(1).getString("intent_service_result"));
        assertEquals("SUCCESS", response.getMeta().getStatus());
    }
}
