/*
 * Runs the live-support screen under Robolectric against the backend. open builds a
 * LiveSupportActivity, waits for the number screen and a stream host, and types the support
 * number; the tests then tap broadcast or join and check which fragment fills
 * content_frame_live_support. StreamConfig is a singleton that both screens of a test share, read
 * for the stream name and subscribing state. pump and waitFor combine a short sleep, a main-looper
 * idle and the started services, and liveStreams asks the backend which streams are live.
 */
package com.selvimex.livesupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.selvimex.livesupport.activity.LiveSupportActivity;
import com.selvimex.livesupport.fragments.PublishStreamFragment;
import com.selvimex.livesupport.fragments.SetStreamNameFragment;
import com.selvimex.livesupport.fragments.SubscribeStreamFragment;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * Live support: a broadcast saves its support request on the stand-in and goes live; a
 * second call with the same number finds the live stream and joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSupportJobsTest {

    /**
     * Context for every screen's Intent, set up in setUp with the tech1 sign-in.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StandIn.app("tech1", "tech1pass");
    }

    @Test
    public void aBroadcastSavesItsSupportRequestAndASecondCallJoinsIt() throws Exception {
        // The number takes nanoTime modulo 1,000,000, giving "LS" plus up to six digits, so a run
        // is unlikely to reuse a number from an earlier one.
        String number = "LS" + (System.nanoTime() % 1000000L);
        final LiveSupportActivity first = open(number);
        first.findViewById(R.id.start_broadcast).performClick();
        waitFor(() -> fragment(first) instanceof PublishStreamFragment);

        String stream = StreamConfig.getInstance().getStreamName();
        // The stream name is "ProductSupport_", the number and "_" followed by a suffix; the
        // message shows the actual name on failure.
        assertTrue(stream, stream.startsWith("ProductSupport_" + number + "_"));
        // The broadcast must have saved a support request for this number on the backend, still in
        // Draft.
        JsonObject request = StandIn.item(StandIn.send("/supportrequest/search", "{\"entityCode\":\"" + number + "\"}"));
        assertEquals("Draft", request.get("entityStatus").getAsString());
        assertEquals(number, fragment(first).getArguments().getString("entityCode"));
        // The backend's live list is read as raw text; contains finds the stream name inside it.
        waitFor(() -> liveStreams().contains(stream));

        final LiveSupportActivity second = open(number);
        second.findViewById(R.id.start_subscription).performClick();
        waitFor(() -> fragment(second) instanceof SubscribeStreamFragment);
        // The second screen, sharing StreamConfig, must subscribe to the stream the first one
        // published.
        assertEquals(stream, StreamConfig.getInstance().getStreamName());
        assertTrue(StreamConfig.getInstance().isSubscribing());

        // the broadcaster stops: the stream is no longer live
        first.findViewById(R.id.btn_stop_stream).performClick();
        waitFor(() -> !liveStreams().contains(stream));
    }

    @Test
    public void joiningANumberWithNoLiveStreamStaysOnTheNumberScreen() throws Exception {
        final LiveSupportActivity screen = open("NONE" + System.nanoTime());
        screen.findViewById(R.id.start_subscription).performClick();
        // Twenty pumps give about half a second of sleeps plus looper and service work; with no
        // live stream the number screen must stay.
        for (int i = 0; i < 20; i++) {
            pump();
        }
        assertTrue(fragment(screen) instanceof SetStreamNameFragment);
    }

    @Test
    public void backOnTheNumberScreenClosesLiveSupport() throws Exception {
        final LiveSupportActivity screen = open("BACK" + System.nanoTime());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    /** A fresh device's live-support screen (StreamConfig is per device: nothing publishing yet). */
    private LiveSupportActivity open(String number) throws Exception {
        // Because the singleton outlives a screen, the publishing flag is cleared before each one
        // is built.
        StreamConfig.getInstance().setPublishing(false);
        LiveSupportActivity screen = Robolectric.buildActivity(LiveSupportActivity.class, new Intent(app, LiveSupportActivity.class)).setup().get();
        // Both the number fragment and a stream host must be present before the number is typed.
        waitFor(() -> fragment(screen) instanceof SetStreamNameFragment && StreamConfig.getInstance().getStreamHost() != null);
        ((EditText) screen.findViewById(R.id.edittext_stream_name)).setText(number);
        return screen;
    }

    private static String liveStreams() {
        try {
            // Any exception gives an empty string, which contains no stream name.
            return ServiceManager.getInstance().getNetworkResponse("/video/livestreams", "GET", null, "").getData();
        } catch (Exception e) {
            return "";
        }
    }

    private static Fragment fragment(LiveSupportActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_live_support);
    }

    /** Runs the main looper and the intent services the screens started. */
    private void pump() throws InterruptedException {
        Thread.sleep(25);
        shadowOf(Looper.getMainLooper()).idle();
        StandIn.runStartedServices();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 300 pumps of 25 ms sleep each, about 7.5 s, then the final check fails with
        // "timed out".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            pump();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
