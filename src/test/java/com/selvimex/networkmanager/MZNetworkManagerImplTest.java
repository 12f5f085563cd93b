/*
 * Drives ServiceManager.getNetworkResponse end to end under Robolectric with a plain Application,
 * reading each answer's data as a JSON object whose meta.status carries the outcome. setUp resets
 * the app with StandIn.cleanApp before every test. The Context it returns is where the tests read
 * the USER_PREF preferences that hold the session cookie. The login test depends on call order:
 * the login stores the cookie, and only then do the save and the retrieve by the saved id succeed.
 * With no login at all, a retrieve answers 403 with a SESSION_EXPIRED message.
 */
package com.selvimex.networkmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * ServiceManager -> NetworkFactory -> MZNetworkManagerImpl against the backend stand-in on the
 * port of baseurl.properties.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MZNetworkManagerImplTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = StandIn.cleanApp();
    }

    /**
     * Sends one request and parses its data. A non-null query becomes the single parameter named
     * id, as the GET retrieve needs; a null one sends no parameter map, as the POST calls do.
     */
    private JsonObject call(String path, String method, String query, String body) {
        MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(path, method,
                query == null ? null : Collections.singletonMap("id", query), body);
        // The data must be a JSON object; any other answer body makes getAsJsonObject throw and
        // the test fail.
        return new JsonParser().parse(response.getData()).getAsJsonObject();
    }

    private String status(JsonObject response) {
        // Every answer these tests check carries its outcome at meta.status, for example SUCCESS
        // or FAILURE.
        return response.getAsJsonObject("meta").get("status").getAsString();
    }

    @Test
    public void loginCookieIsKeptAndReplayedOnLaterCalls() {
        JsonObject login = call("/login", "POST", null, "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
        assertEquals("SUCCESS", status(login));
        // The empty default makes a missing cookie read as "", so the startsWith check below fails
        // with the stored value as its message.
        String cookie = context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("app_cookie", "");
        assertTrue(cookie, cookie.startsWith("Cookie: JSESSIONID="));

        JsonObject saved = call("/serviceorder/save", "POST", null, "{\"entityStatus\":\"Open\",\"description\":\"fan noise\"}");
        assertEquals("SUCCESS", status(saved));
        // The id the server gave the new order is read from the first item of the save answer, and
        // the retrieve below asks for it.
        String id = saved.getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();

        // GET: base URL + path + "?id=..." with the session cookie replayed
        JsonObject retrieved = call("/serviceorder/retrieve", "GET", id, null);
        assertEquals("SUCCESS", status(retrieved));
        assertEquals("fan noise", retrieved.getAsJsonArray("items").get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void wrongPasswordKeepsNoCookie() {
        JsonObject login = call("/login", "POST", null, "{\"loginId\":\"tech1\",\"password\":\"wrong\"}");
        assertEquals("FAILURE", status(login));
        // This reads "" both when no cookie was stored and when an empty one was.
        assertEquals("", context.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).getString("app_cookie", ""));
    }

    @Test
    public void forbiddenAnswerBecomesSessionExpired() {
        // No login follows cleanApp here, so this retrieve goes out with no session cookie.
        MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse("/serviceorder/retrieve", "GET",
                Collections.singletonMap("id", "1"), null);
        // The status code comes back as a string, so it is compared with "403", not with an int.
        assertEquals("403", response.getStatusCode());
        JsonObject meta = new JsonParser().parse(response.getData()).getAsJsonObject().getAsJsonObject("meta");
        assertEquals("FAILURE", meta.get("status").getAsString());
        assertEquals("SESSION_EXPIRED", meta.getAsJsonArray("appMessages").get(0).getAsJsonObject().get("code").getAsString());
    }
}
