/*
 * Robolectric tests of the login fragment against a running backend. setUp starts the backend and
 * then builds CxCloudActivity. Each test types credentials and taps the button through logIn.
 * waitUntil polls because the reply is not ready when the click returns. Success is judged by the
 * stored login state and the LOGIN_ID preference, and failure by the text of txt_login_error.
 */
package com.selvimex.cxcloud.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selvimex.CommonUtilities;
import com.selvimex.bluestar.R;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.start.AppLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CXCloudLoginFragmentTest {

    private CxCloudActivity activity;

    @Before
    public void setUp() {
        // Started before the activity is built, so it is running when a test taps login.
        AppLauncher.startBackend();
        activity = Robolectric.buildActivity(CxCloudActivity.class).setup().visible().get();
        // Idling runs what setup posted, so the login fragment and its fields exist before a test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logsInAgainstTheBackend() throws Exception {
        logIn("tech1", "tech1pass");
        waitUntil(() -> CommonUtilities.getInstance().isLogeedin(activity));

        assertTrue(CommonUtilities.getInstance().isLogeedin(activity));
        assertEquals("tech1", CommonUtilities.getInstance().getPreference(activity, "LOGIN_ID"));
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof CXCloudLoginFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        logIn("tech1", "wrong");
        TextView error = activity.findViewById(R.id.txt_login_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertTrue(error.getText().length() > 0);
        // A non-empty message that differs from login_required shows the text came from the
        // server's reply, not from the local empty-field check.
        assertFalse(error.getText().toString().equals(activity.getString(R.string.login_required)));
    }

    @Test
    public void emptyFieldsAreNotSent() {
        logIn("", "");
        TextView error = activity.findViewById(R.id.txt_login_error);

        // There is no waiting here because the empty-field message is set during the click itself,
        // with no request sent.
        assertEquals(activity.getString(R.string.login_required), error.getText().toString());
    }

    private void logIn(String userId, String password) {
        ((EditText) activity.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms real sleep plus 50 ms of looper time, so about 5 seconds of
        // wall time at most. The loop stops early once done holds.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Frame 1 of a fresh stack trace is the caller of waitUntil, so a timeout message names
        // the line that was waiting.
        assertTrue("timed out waiting at " + new Throwable().getStackTrace()[1], done.getAsBoolean());
    }
}
