/*
 * Signs in tech1 by posting to /login, runs LogoutTask with a listener that stores its answer,
 * then polls the main looper until the answer arrives and checks the reported status is "SUCCESS".
 */
package com.selvimex.logouttask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.selvimex.domain.MizeResponse;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutTaskTest {

    @Before
    public void setUp() throws Exception {
        StandIn.cleanApp();
    }

    @Test
    public void signOutReachesTheServerAndReportsItsAnswer() throws Exception {
        StandIn.send("/login", "{\"loginId\":\"tech1\",\"password\":\"tech1pass\"}");
        // A one-element array lets the anonymous listener hand back a value, since captured locals
        // must be effectively final.
        final MizeResponse[] answer = new MizeResponse[1];
        new LogoutTask(new LogoutTaskListener() {
            @Override
            public void onDoLogoutService(MizeResponse response) {
                answer[0] = response;
            }
        }).onDoSignout(null, new Bundle());
        // Up to 100 rounds of 50 ms, about 5 s, idling the main looper so an answer posted to it
        // reaches the listener.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        assertEquals("SUCCESS", answer[0].getMeta().getStatus());
    }
}
