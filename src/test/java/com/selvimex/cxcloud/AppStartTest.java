/*
 * Robolectric tests of how the app is entered. A plain launch must pass through CXCloudSplash to
 * CxCloudActivity showing the login fragment. A view link must be matched by the manifest to the
 * splash, which after its timeout forwards the named record to CxCloudActivity as a JSON string
 * extra and sets a stored push flag. AppLauncher.launch returns the activities it started, in
 * order.
 */
package com.selvimex.cxcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.bluestar.R;
import com.selvimex.cxcloud.fragment.CXCloudLoginFragment;
import com.selvimex.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsToLoginScreen() throws Exception {
        // The list is read in start order. Index 0 must be the splash and the last entry is the
        // one left on top, so a launch that started only one activity fails the CxCloudActivity
        // check.
        List<Activity> started = AppLauncher.launch(false);

        assertTrue(started.get(0) instanceof CXCloudSplash);
        Activity top = started.get(started.size() - 1);
        assertTrue(top instanceof CxCloudActivity);
        // Login is found through the fragment filling R.id.content_frame, because it is a fragment
        // inside CxCloudActivity rather than its own activity.
        Fragment shown = ((CxCloudActivity) top).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof CXCloudLoginFragment);

        // Back on the login screen, a root screen, leaves the app.
        top.onBackPressed();
        assertTrue(top.isFinishing());
    }

    @Test
    public void deepLinkOpensTheRecordItNames() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/app/serviceorder.json?id=42#view"));
        // Querying the package manager checks the manifest's intent filter; handlers.get(0) throws
        // if no activity accepts the link.
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0);
        assertEquals(CXCloudSplash.class.getName(), handlers.get(0).activityInfo.name);

        CXCloudSplash splash = Robolectric.buildActivity(CXCloudSplash.class, link).setup().get();
        // Advancing the main looper by exactly SPLASH_TIME_OUT runs whatever the splash posted for
        // that delay. With less time there would be no started activity, and next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CXCloudSplash.SPLASH_TIME_OUT));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CxCloudActivity.class.getName(), next.getComponent().getClassName());
        // The path name serviceorder is expected as entityType ServiceOrder, and the id query
        // value 42 as entityId.
        JsonObject extra = JsonParser.parseString(next.getStringExtra("JSON_PUSH_EXTRA")).getAsJsonObject();
        assertEquals("ServiceOrder", extra.get("entityType").getAsString());
        assertEquals("42", extra.get("entityId").getAsString());
        // The default is false, so a missing IS_FROM_PUSH key fails the check.
        assertTrue(splash.getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE).getBoolean("IS_FROM_PUSH", false));
        assertTrue(splash.isFinishing());
    }
}
