/*
 * Runs the app under Robolectric the way a user would. launch starts the backend through
 * startBackend and finds the package's MAIN/LAUNCHER activity. It then builds each activity that
 * the one before it starts, with waitForNextActivity idling the main looper between them and
 * passing results back to callers. The static backendServer keeps one server per JVM across calls.
 * When reporting is on, show prints each screen's view tree through the recursive print and saves
 * it as a PNG. The chain stops when no activity with a component starts within the wait, or after
 * ten activities.
 */
package com.selvimex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selvimex.standin.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would (mvn -Pstart test): the backend stand-in on port 8765, then the
 * manifest's MAIN/LAUNCHER activity and each activity it goes on to. Every screen is printed (view
 * class, id, text) and drawn to target/screens/NN-Activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Set only after start returns normally, so later calls of startBackend return at once; after
     * a failed start it stays null and the next call tries again.
     */
    private static BackendServer backendServer;

    @Test
    public void startApp() throws Exception {
        // Passing true prints and draws every screen; launch(false) only returns the started
        // activities.
        launch(true);
    }

    /**
     * Starts the backend stand-in once per JVM; a stand-in already listening on the port is used
     * as it is.
     */
    public static void startBackend() {
        if (backendServer != null) {
            return;
        }
        try {
            // The data directory is a relative path, so it is resolved against the working
            // directory the tests run in.
            BackendServer server = new BackendServer(new File("stubs/backend-data"), null);
            server.start(BackendServer.DEFAULT_PORT);
            // Assigned after start, so an exception from the constructor or from start leaves the
            // field null.
            backendServer = server;
            System.out.println("Backend stand-in on http://127.0.0.1:" + server.getPort() + "/");
        } catch (IOException e) {
            System.out.println("Backend stand-in not started here (" + e.getMessage() + "); using the one on port " + BackendServer.DEFAULT_PORT);
        }
    }

    /**
     * Runs the app from its launcher activity until no new activity starts; returns the
     * activities in the order they started (the last one is on top).
     */
    public static List<Activity> launch(boolean report) throws Exception {
        startBackend();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        // setPackage keeps other packages' launcher activities out of the query; when several
        // match, the first is used.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        // The component must be explicit because the loop loads the activity class by the
        // component's class name.
        launcher.setComponent(new ComponentName(packageName, found.get(0).activityInfo.name));

        List<Activity> started = new ArrayList<>();
        List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
        Intent next = launcher;
        // Ten is a cap, so a chain of screens that keeps starting new ones still ends.
        while (next != null && started.size() < 10) {
            // asSubclass throws ClassCastException when the named class is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, postCreate and resume. visible()
            // attaches its window so the decor view can be laid out and drawn.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup().visible();
            controllers.add(controller);
            Activity activity = controller.get();
            started.add(activity);
            if (report) {
                // The screen number is the 1-based position in started, so the first screen is
                // saved as 01.
                show(activity, started.size(), "started");
            }
            // A null result means nothing started within the wait, and that ends the loop.
            next = waitForNextActivity(started, report);
        }
        return started;
    }

    /**
     * Idles the main looper (the splash timer and background answers included) until an
     * activity starts another one or five seconds of app time pass. A finished activity that was
     * started for a result hands it to the one that asked.
     */
    private static Intent waitForNextActivity(List<Activity> started, boolean report) throws Exception {
        // 50 rounds of 100 ms give the five seconds of looper time the Javadoc names.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets threads outside the looper run between idles, so work they post
            // back is picked up by the next idle.
            Thread.sleep(20);
            // Checks every started activity from newest to oldest, so a start from the top one is
            // taken first, but an older one can still start the next screen.
            for (int j = started.size() - 1; j >= 0; j--) {
                Activity activity = started.get(j);
                ShadowActivity shadow = shadowOf(activity);
                Intent intent = shadow.peekNextStartedActivity();
                // Intents without a component, such as implicit ones, stay queued and are not
                // followed, since the loop could not load a class for them.
                if (intent != null && intent.getComponent() != null) {
                    // Removes the intent that was only peeked, so the same start is not returned
                    // again on the next call.
                    shadow.getNextStartedActivity();
                    return intent;
                }
            }
            Activity top = started.get(started.size() - 1);
            // A result can only go back to a caller when at least two activities are on the list.
            if (top.isFinishing() && started.size() > 1) {
                Activity caller = started.get(started.size() - 2);
                // This also removes the caller's pending for-result start, so a result is
                // delivered at most once for it; when it is null, nothing is delivered.
                ShadowActivity.IntentForResult forResult = shadowOf(caller).getNextStartedActivityForResult();
                if (forResult != null) {
                    shadowOf(caller).receiveResult(forResult.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
            }
        }
        if (report) {
            // Numbered one past the last started screen, so with three activities the settled top
            // screen is saved as 04.
            show(started.get(started.size() - 1), started.size() + 1, "settled");
        }
        return null;
    }

    /**
     * Builds the PNG name from the number and the activity's simple class name; for example,
     * number 3 with MainActivity gives target/screens/03-MainActivity.png.
     */
    private static void show(Activity activity, int number, String when) throws IOException {
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== Screen " + number + " (" + when + "): " + activity.getClass().getName()
                + (activity.isFinishing() ? " [finishing]" : ""));
        print(decor, "  ");
        // createBitmap rejects a zero width or height, so a decor that has not been laid out is
        // first measured and laid out at exactly 1080 by 1920.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked, so a directory that already exists is fine.
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", number, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }

    /**
     * Walks depth first, adding two spaces per level. A view that is not VISIBLE is skipped
     * together with all its children, whether it is INVISIBLE or GONE.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that no resource defines, and then the raw
                // number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is printed in quotes. The hint is printed only when the text is null or
            // empty, and nothing is added when both are missing.
            if (text != null && text.length() > 0) {
                line.append(" \"").append(text).append('"');
            } else if (hint != null) {
                line.append(" (hint \"").append(hint).append("\")");
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
