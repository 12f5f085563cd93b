package com.selvimex.elasticsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.selvimex.standin.BackendServer;
import com.selvimex.standin.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app-update record is looked up by appCode and instance, as CxCloudActivity asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElasticSearchHandlerTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    private String search(Map<String, String> params) throws Exception {
        // One-element arrays let the anonymous listener hand back its result, since locals
        // captured by an inner class must be effectively final.
        final String[] answer = new String[1];
        final boolean[] done = new boolean[1];
        ElasticSearchHandler.getInstance().getData(null, "http://127.0.0.1:" + BackendServer.DEFAULT_PORT + "/meta-app-update/appupdate",
                "search", false, -1, "elastic", "elastic", params, new ElasticRespListener() {
                    @Override
                    public void OnTaskStarted() {
                    }

                    @Override
                    public void OnTaskInProgress(int progress) {
                    }

                    @Override
                    public void OnTaskCompleted(String response) {
                        answer[0] = response;
                        done[0] = true;
                    }
                });
        // At most 100 rounds of 50 ms, about five seconds in all; idling the main looper each
        // round runs callbacks posted to the main thread, so OnTaskCompleted can fire.
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stays null when no answer arrived in time, which the caller's assertNotNull then
        // reports.
        return answer[0];
    }

    @Test
    public void parametersSelectTheRecord() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appCode", "BLUESTAR_FS");
        params.put("instance", "LOCAL");
        String found = search(params);
        assertNotNull(found);
        JSONObject hits = new JSONObject(found).getJSONObject("hits");
        // With appCode BLUESTAR_FS and instance LOCAL, exactly one record matches, and its
        // versionCode is 2.
        assertEquals(1, hits.getInt("total"));
        assertEquals(2, hits.getJSONArray("hits").getJSONObject(0).getJSONObject("_source").getInt("versionCode"));

        // The same map is reused, so only instance changes while appCode stays BLUESTAR_FS, and no
        // record matches.
        params.put("instance", "PROD");
        assertEquals(0, new JSONObject(search(params)).getJSONObject("hits").getInt("total"));
    }
}
