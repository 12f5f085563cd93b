package com.selvimex.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.offline.DownloadIntentService;
import com.selvimex.androidutils.database.DataSource;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.catalog.CatalogItem;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.domain.cxcloudconfig.CXCloudConfigSource;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.service.serviceorder.asynctask.ServiceOrderDetailsAsyncPost;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.syncengine.OfflineSyncIntentService;
import com.selvimex.syncengine.UploadAttachmentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in shared by the tests of one JVM: started once on the app's port and left
 * running, so that no test's HTTP client keeps connections to a server that was stopped. Also
 * the steps the job tests share: a logged-in host screen, waiting, calls to the stand-in.
 */
public final class StandIn {

    private static BackendServer server;

    private StandIn() {
    }

    public static synchronized void start() throws IOException {
        // the file provider keeps the folders of the app of an earlier test (each test has its own)
        try {
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server != null) {
            return;
        }
        server = new BackendServer(new File("stubs/backend-data"), null);
        try {
            server.start(BackendServer.DEFAULT_PORT);
        } catch (BindException e) {
            // Already served on this port by the same JVM through another class loader.
        }
    }

    /** Logs the user in on the stand-in and keeps the session as the login screen does. */
    public static void logIn(Context context, String loginId, String password) {
        JsonObject session = item(send("/login", "{\"loginId\":\"" + loginId + "\",\"password\":\"" + password + "\"}"));
        CommonUtilities.getInstance().savePreference(context, "USER_SESSION_INFO", session.toString());
        CommonUtilities.getInstance().savePreference(context, "LOGGEDIN", true);
    }

    /** The application with the stand-in started, no saved preferences (logged out) and the network set up. */
    public static Application cleanApp() throws IOException {
        start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE).edit().clear().commit();
        NetworkFactory.init(app);
        return app;
    }

    /** The application with the stand-in started, the network set up and the user logged in. */
    public static Application app(String loginId, String password) throws IOException {
        start();
        Application app = RuntimeEnvironment.getApplication();
        NetworkFactory.init(app);
        logIn(app, loginId, password);
        return app;
    }

    /** A started screen of this class as host, with the stand-in started, the network set up and the user logged in. */
    public static <T extends Activity> T host(Class<T> type, String loginId, String password) throws IOException {
        start();
        T activity = Robolectric.buildActivity(type).setup().get();
        NetworkFactory.init(activity.getApplicationContext());
        logIn(activity, loginId, password);
        return activity;
    }

    /** A logged-in host screen with the shell's empty content_frame container. */
    public static AppCompatActivity host(String loginId, String password) throws IOException {
        return frame(host(AppCompatActivity.class, loginId, password));
    }

    /** Gives the screen the shell's empty content_frame container, where the blocks open. */
    public static <T extends Activity> T frame(T activity) {
        FrameLayout frame = new FrameLayout(activity);
        frame.setId(R.id.content_frame);
        activity.setContentView(frame);
        return activity;
    }

    /** The home tile selects its block before opening it. */
    public static void selectTile(String name, String src) {
        NavMenu tile = new NavMenu();
        tile.setItemName(name);
        tile.setItemSrc(src);
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(tile);
    }

    /** The app's shell (CxCloudActivity, as the splash starts it) after the user logged in on its login screen: the home grid shown, the downloads after login run. */
    public static CxCloudActivity shell(String loginId, String password) throws Exception {
        cleanApp();
        // the shell starts under the tenant the splash sets (the app's cloud config)
        blueStar(RuntimeEnvironment.getApplication());
        CxCloudActivity shell = Robolectric.buildActivity(CxCloudActivity.class).setup().visible().get();
        signIn(shell, loginId, password);
        return shell;
    }

    /** Logs the user in on the shell's login screen and waits for the home grid; runs the downloads after login. */
    public static void signIn(CxCloudActivity shell, String loginId, String password) throws InterruptedException {
        waitFor(() -> shell.findViewById(R.id.et_login_user_id) != null);
        ((EditText) shell.findViewById(R.id.et_login_user_id)).setText(loginId);
        ((EditText) shell.findViewById(R.id.et_login_password)).setText(password);
        shell.findViewById(R.id.btn_login).performClick();
        waitFor(() -> shell.findViewById(R.id.homegridview) != null && ((GridView) shell.findViewById(R.id.homegridview)).getCount() > 0);
        runStartedServices();
    }

    /** Taps the shell's home tile of this source (itemSrc), as the user does: waits for the screen it opens, running the services it starts (the client meta a first tap fetches). */
    public static void tapTile(CxCloudActivity shell, String source) throws InterruptedException {
        GridView grid = shell.findViewById(R.id.homegridview);
        int position = 0;
        while (!source.equals(String.valueOf(grid.getAdapter().getView(position, null, grid).getTag()))) position++;
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        waitFor(() -> {
            runStartedServices();
            return !(shell.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment)
                    || shadowOf(shell).peekNextStartedActivity() != null;
        });
    }

    /** Waits until the block a tile opened starts no download for a second: a late answer would open the block again. */
    public static void settleTile(CxCloudActivity shell) throws InterruptedException {
        int[] quiet = {0};
        waitFor(() -> {
            runStartedServices();
            quiet[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null ? quiet[0] + 1 : 0;
            return quiet[0] >= 40;
        });
    }

    /** Taps an action (New, Inbox, Search ...) of the block's overview shown in the shell. */
    public static void tapAction(AppCompatActivity shell, String action) {
        tapAction(shell, -1, action);
    }

    /** Taps an action of this row (sub-block) of the block's overview shown in the shell; -1: the first row offering it. */
    public static void tapAction(AppCompatActivity shell, int row, String action) {
        ListView list = shell.findViewById(R.id.ov_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View name = row >= 0 && i != row ? null : actionIn(list.getAdapter().getView(i, null, list), action);
            if (name != null) {
                name.performClick();
                return;
            }
        }
        throw new AssertionError("no overview action " + action);
    }

    private static View actionIn(View view, String action) {
        if (action.equals(view.getTag(R.id.ov_child_name)))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = actionIn(((ViewGroup) view).getChildAt(i), action);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The screen shown in the shell's content frame. */
    public static Fragment shown(AppCompatActivity shell) {
        return shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The first view of this class in the screen's view tree (screens built in code name no ids). */
    public static <V extends View> V firstView(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = firstView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the card of this line on a record screen's lines page: the fields of the details dialog it opens (part, part name, quantity first). */
    public static java.util.List<View> lineFields(com.selvimex.dywidgets.MZBaseDyActivity screen, int line) {
        java.util.List<View> cards = new java.util.ArrayList<>();
        views(screen.getWindow().getDecorView(), v -> v.getId() == R.id.fgContainerLayout, cards);
        cards.get(line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<View> fields = new java.util.ArrayList<>();
        views(screen.showingFieldGroupDialog.dialog.getWindow().getDecorView(), v -> v instanceof EditText, fields);
        return fields;
    }

    /** Taps a line's card on the lines page, fills the part and quantity in its details dialog and closes it; answers the texts the dialog showed. */
    public static java.util.List<String> fillLine(com.selvimex.dywidgets.MZBaseDyActivity screen, int line, String part, String quantity) {
        java.util.List<View> fields = lineFields(screen, line);
        java.util.List<String> shown = texts(screen.showingFieldGroupDialog.dialog.getWindow().getDecorView());
        ((EditText) fields.get(0)).setText(part);
        ((EditText) fields.get(2)).setText(quantity);
        screen.showingFieldGroupDialog.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    private static void views(View view, java.util.function.Predicate<View> wanted, java.util.List<View> found) {
        if (wanted.test(view))
            found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            views(((ViewGroup) view).getChildAt(i), wanted, found);
    }

    /** The app's tenant from its cloud config (bluestar_cx_config.json), as the splash sets it. */
    public static void blueStar(Context context) {
        Object config = CommonUtilities.getInstance().getHitsObj(CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "bluestar_cx_config.json")).get(0).get_source();
        CXBranding.getInstance().setCxCloudConfigSource(new Gson().fromJson(new Gson().toJson(config), CXCloudConfigSource.class));
    }

    /** Opens the user's offline store (CouchDB name loginId_offline) as the login does. */
    public static void openOfflineStore(AppCompatActivity context, String loginId) throws InterruptedException {
        CommonUtilities.getInstance().savePreference(context, "LOGIN_ID", loginId);
        CouchbaseHandler.getInstance().setCouchDatabase(null);
        CouchDBUpdate.getInstance().UpdateCDBName(context, loginId + "_offline");
        waitFor(() -> CouchbaseHandler.getInstance().getCouchDatabase() != null);
    }

    /** Keeps these catalogs of the stand-in in the app's localized texts database, as the cache download after login does. */
    public static void catalogs(Context context, String... names) {
        String catalogs = send("/catalog/retrieve", "{\"catalogNames\":[\"" + String.join("\",\"", names) + "\"]}");
        LocalizationHelper.getInstance().datasource = new DataSource(context);
        LocalizationHelper.getInstance().datasource.setLocaleCatalogs(new Gson().fromJson(
                JsonParser.parseString(catalogs).getAsJsonObject().get("items"), CatalogItem[].class), context);
    }

    /** Runs the services the app started (Robolectric only records them): meta downloads, sync requests, offline document downloads, attachment uploads. */
    public static void runStartedServices() {
        runStartedServices(started -> { });
    }

    /** Runs the services the app started, each start shown to seen first. */
    public static void runStartedServices(Consumer<Intent> seen) {
        Intent started;
        java.util.concurrent.CountDownLatch held = null;
        try {
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                seen.accept(started);
                String service = started.getComponent() == null ? "" : started.getComponent().getClassName();
                if (service.equals(OfflineSyncIntentService.class.getName()))
                    Robolectric.buildIntentService(OfflineSyncIntentService.class, started).create().startCommand(0, 1);
                else if (service.equals(CacheDownloadIntentService.class.getName()))
                    held = startCacheService(started, held);
                else if (service.equals(DownloadIntentService.class.getName()))
                    Robolectric.buildIntentService(DownloadIntentService.class, started).create().startCommand(0, 1);
                else if (service.equals(UploadAttachmentService.class.getName()))
                    Robolectric.buildIntentService(UploadAttachmentService.class, started).create().startCommand(0, 1);
            }
        } finally {
            if (held != null)
                held.countDown();
        }
    }

    private static org.robolectric.android.controller.ServiceController<CacheDownloadIntentService> cacheService;

    /** While set, the cache service's worker answers each start before the next one is handed in, as it may on a device, instead of the starts made together all coming in first. */
    public static boolean cacheStartsOneByOne;

    /**
     * Hands a start to the app's one cache service, as Android keeps one instance of a started service (it counts
     * the starts it waits on). The starts the app made together all reach it before its worker runs them, as they may
     * on a device, where they come in one after another on the main thread: the worker is held until the batch is in
     * (with cacheStartsOneByOne it answers each start before the next comes in instead).
     */
    private static java.util.concurrent.CountDownLatch startCacheService(Intent started, java.util.concurrent.CountDownLatch held) {
        java.util.concurrent.ExecutorService worker;
        try {
            Field field = CacheDownloadIntentService.class.getDeclaredField("worker");
            field.setAccessible(true);
            worker = (java.util.concurrent.ExecutorService) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (held == null && !cacheStartsOneByOne) {
            java.util.concurrent.CountDownLatch batch = new java.util.concurrent.CountDownLatch(1);
            worker.execute(() -> {
                try {
                    batch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            held = batch;
        }
        boolean running = cacheService != null && cacheService.get().getApplication() == RuntimeEnvironment.getApplication();
        cacheService = (running ? cacheService.withIntent(started) : Robolectric.buildService(CacheDownloadIntentService.class, started).create()).startCommand(0, 1);
        if (cacheStartsOneByOne) {
            try {
                worker.submit(() -> { }).get(20, java.util.concurrent.TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return held;
    }

    /** Posts straight to the stand-in (not through an app task) and gives its answer. */
    public static String send(String path, String body) {
        return ServiceManager.getInstance().getNetworkResponse(path, "POST", null, body).getData();
    }

    /** The first item the stand-in gives for a GET of this path. */
    public static JsonObject stored(String path) {
        return item(ServiceManager.getInstance().getNetworkResponse(path, "GET", null, null).getData());
    }

    /** The first item of a stand-in answer. */
    public static JsonObject item(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
    }

    public static JsonObject item(MizeResponse response) {
        return JsonParser.parseString(new Gson().toJson(response.getItems().get(0))).getAsJsonObject();
    }

    /** Posts through the app's GenericPostDataAsyncTaskPost, as the screens do, and gives its answer. */
    public static MizeResponse post(AppCompatActivity activity, String url, String body) throws InterruptedException {
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putString("postString", body);
        return answer(listener -> new GenericPostDataAsyncTaskPost(activity, args, listener).executeOnExecutor(GenericPostDataAsyncTaskPost.THREAD_POOL));
    }

    /** Starts an app task with a listener and waits for the answer it gives. */
    public static MizeResponse answer(Consumer<AsyncTaskListener> task) throws InterruptedException {
        final MizeResponse[] answer = new MizeResponse[1];
        task.accept(listener(answer));
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** A task listener that keeps the answer in answer[0]. */
    public static AsyncTaskListener listener(final MizeResponse[] answer) {
        return new AsyncTaskListener() {
            public void OnTaskStarted() { }
            public void OnTaskInProgress(int progress) { }
            public void OnTaskCompleted(MizeResponse response) { answer[0] = response; }
        };
    }

    /** Waits for the next screen this one starts and gives its intent. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the inspection with this id as a record's link to it does, checks its customer, first serial and its form's one section ("Service"), and closes it. */
    public static void assertInspectionOpens(AppCompatActivity from, String id, String customer, String serial) throws Exception {
        new com.selvimex.common.SBNavUtils().openItemFromSB(from, "SB_INSPECTION", id, 3, "", new Bundle());
        com.selvimex.pdi.activity.InspectionFormActivity screen = openedInspection(nextStarted(from));
        com.selvimex.domain.inspection.InspectionForm inspection = com.selvimex.pdi.activity.MainActivity.getMainActivityInstance().getInspectionForm();
        org.junit.Assert.assertEquals(customer, inspection.getEquipmentOwner().getBusinessEntity().getName());
        org.junit.Assert.assertEquals(serial, inspection.getInspectionEquipments().get(0).getEquipmentSerial());
        screen.finish();
    }

    /** The inspection screen this intent starts, once its sections show; they are its form's one section, "Service". */
    public static com.selvimex.pdi.activity.InspectionFormActivity openedInspection(Intent opened) throws Exception {
        com.selvimex.pdi.activity.InspectionFormActivity screen = Robolectric.buildActivity(com.selvimex.pdi.activity.InspectionFormActivity.class, opened).setup().visible().get();
        waitFor(() -> com.selvimex.pdi.fragment.ExpandableListFragment.getInstance() != null && com.selvimex.pdi.fragment.ExpandableListFragment.getInstance().getActivity() == screen
                && com.selvimex.pdi.fragment.ExpandableListFragment.getInstance().getView() != null);
        android.widget.ExpandableListView sections = (android.widget.ExpandableListView) com.selvimex.pdi.fragment.ExpandableListFragment.getInstance().getView();
        org.junit.Assert.assertEquals(java.util.Arrays.asList("Service"), texts(sections.getExpandableListAdapter().getGroupView(0, false, null, sections)));
        return screen;
    }

    /** Asks the OTP on the verify screen and gives the code the stand-in prints for this mobile number. */
    public static String requestOtp(Activity verify, String number) throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            verify.findViewById(R.id.requestOTPButton).performClick();
            waitFor(() -> verify.findViewById(R.id.verifyOTPButton) != null);
        } finally {
            System.setOut(out);
        }
        Matcher sent = Pattern.compile("OTP for \\S*" + number + ": (\\d+)").matcher(printed.toString());
        assertTrue(sent.find());
        return sent.group(1);
    }

    /** Gives the verify screen this mobile number, asks its OTP and verifies it. */
    public static void verifyOtp(Activity verify, String number) throws InterruptedException {
        ((EditText) verify.findViewById(R.id.altPhNumText)).setText(number);
        String code = requestOtp(verify, number);
        ((EditText) verify.findViewById(R.id.otp_code_text)).setText(code);
        verify.findViewById(R.id.verifyOTPButton).performClick();
        waitFor(verify::isFinishing);
    }

    /** The row of this order in a list of the technician's jobs; -1 when it has none. */
    public static int rowOf(ListView rows, String code) {
        for (int i = 0; i < rows.getCount(); i++) {
            android.database.Cursor shown = (android.database.Cursor) rows.getItemAtPosition(i);
            if (code.equals(shown.getString(shown.getColumnIndex("service_order_id")))) return i;
        }
        return -1;
    }

    /** The message of the latest alert dialog, "" when none was shown. */
    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A small signature picture as the signature screen gives it (JPEG bytes). */
    public static byte[] signature() {
        ByteArrayOutputStream signature = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, signature);
        return signature.toByteArray();
    }

    /** A private field of a screen, read as the screen holds it. */
    public static Object fieldOf(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shell after a login (as shell), with no localized-text store left by an earlier test, as in a new process. */
    public static CxCloudActivity loggedInShell(String loginId, String password) throws Exception {
        // the login's downloads open the localized texts' store for this application
        LocalizationHelper.getInstance().datasource = null;
        return shell(loginId, password);
    }

    /**
     * Taps the home grid's tile of this source (SB_SERVICE, ...) and waits until the shell shows
     * the module's screen, a screen other than the home (HomeFragment or a tenant's CustomHomeFragment),
     * and it stays (the client meta's answer may open it a second time).
     */
    public static void tapHomeTile(CxCloudActivity shell, String source) throws Exception {
        Object home = shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tapTile(shell, source);
        Object[] last = {null};
        int[] unchanged = {0};
        waitFor(() -> {
            runStartedServices();
            Object shown = shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            unchanged[0] = shown == last[0] ? unchanged[0] + 1 : 0;
            last[0] = shown;
            return shown != home && unchanged[0] >= 40;
        });
    }

    /** A new order of the logged-in user, saved on the stand-in. */
    public static JsonObject savedOrder(Context context) {
        JsonObject order = JsonParser.parseString(CommonUtilities.getInstance().getJsonFromLoaddedAssets(context, "service_order_new.json")).getAsJsonObject();
        order.addProperty("entityType", "ServiceOrder");
        order.getAsJsonObject("requester").addProperty("name", "Asha " + System.nanoTime());
        return item(StandIn.send("/serviceorder/save", order.toString()));
    }

    /** The rows of the order inbox, opened from the shell's service tile and its overview's Inbox. */
    public static android.widget.ListView orderInboxRows(com.selvimex.cxcloud.CxCloudActivity shell) throws Exception {
        StandIn.tapHomeTile(shell, "SB_SERVICE");
        android.widget.ListView overview = shell.findViewById(R.id.ov_listview);
        tapText(overview.getAdapter().getView(0, null, overview), "Inbox");
        waitFor(() -> {
            runStartedServices();
            Object shown = shell.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            com.selvimex.dywidgets.MZInboxListView list = shown instanceof com.selvimex.components.inbox.MZInboxFragment
                    ? ((com.selvimex.components.inbox.MZInboxFragment) shown).mzInboxListView : null;
            return list != null && list.inboxHomeList != null && !list.inboxHomeList.isEmpty();
        });
        return ((com.selvimex.components.inbox.MZInboxFragment) shell.getSupportFragmentManager().findFragmentById(R.id.content_frame)).mzInboxListView.getInboxListView();
    }

    /** The row of the card of the record with this code. */
    public static int cardPosition(android.widget.ListView rows, String code) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (code.equals(rows.getAdapter().getView(i, null, rows).findViewById(com.selvimex.androidutils.R.id.mainHomeListLayout).getTag())) {
                return i;
            }
        }
        throw new AssertionError("no card of " + code);
    }

    /** The options menu the screen builds, as the action bar asks for it. */
    public static android.view.Menu optionsMenu(Activity screen) {
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Taps this item of the screen's options menu, which must show. */
    public static void tapShown(Activity screen, int id) {
        android.view.Menu menu = optionsMenu(screen);
        org.junit.Assert.assertTrue(menu.findItem(id).isVisible());
        screen.onOptionsItemSelected(menu.findItem(id));
    }

    /** Searches these words in the screen's customer (business-entity) field and picks the only customer found. */
    public static void pickCustomer(Activity screen, String words) throws InterruptedException {
        android.widget.EditText[] customer = new android.widget.EditText[1];
        waitFor(() -> (customer[0] = screen.findViewById(R.id.mzbeaddresses_edit_text)) != null);
        customer[0].setText(words);
        customer[0].onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        org.robolectric.shadows.ShadowActivity.IntentForResult looking = shadowOf(screen).getNextStartedActivityForResult();
        com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity picker = Robolectric.buildActivity(
                com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity.class, looking.intent).setup().get();
        final ListView found = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // the user reads the list a moment before picking
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        found.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(looking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Types these words into the shared search screen, searches and gives its result list once it lists something. */
    public static ListView searchResults(com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity search, String words) throws InterruptedException {
        android.widget.LinearLayout root = (android.widget.LinearLayout) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) root.getChildAt(0)).setText(words);
        root.getChildAt(1).performClick();
        ListView list = (ListView) root.getChildAt(3);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The card of the record with this code in the order inbox opened from the shell (as orderInboxRows). */
    public static View orderCard(CxCloudActivity shell, String code) throws Exception {
        return card(orderInboxRows(shell), code);
    }

    /** Opens the order with this code from the order inbox (as orderInboxRows), as a tap on its card does. */
    public static com.selvimex.service.serviceorder.activity.ServiceOrder_template_so openOrderFromInbox(CxCloudActivity shell, String code) throws Exception {
        ListView rows = orderInboxRows(shell);
        int row = cardPosition(rows, code);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return Robolectric.buildActivity(com.selvimex.service.serviceorder.activity.ServiceOrder_template_so.class, nextStarted(shell)).setup().visible().get();
    }

    /** The card the inbox list draws for the record with this code. */
    public static View card(ListView rows, String code) {
        return rows.getAdapter().getView(cardPosition(rows, code), null, rows);
    }

    /**
     * Taps the home tile of this source, then the Inbox of this row of its overview (null: the
     * tile opens its inbox itself, or its get-started screen's Inbox button does), waits until
     * the inbox lists the record with this code and opens it as a tap on its card does.
     */
    public static void openFromInbox(CxCloudActivity shell, String source, Integer row, String code) throws InterruptedException {
        tapTile(shell, source);
        settleTile(shell);
        if (row != null)
            tapAction(shell, row, "Inbox");
        // a parts tile opens its get-started screen, whose Inbox button opens the inbox
        if (shown(shell) instanceof com.selvimex.components.parts.MZPartsGetStartedFragment)
            ((com.selvimex.components.parts.MZPartsGetStartedFragment) shown(shell)).frame_layout_fab_inbox.performClick();
        waitFor(() -> shown(shell) instanceof com.selvimex.components.inbox.MZInboxFragment);
        com.selvimex.components.inbox.MZInboxFragment inbox = (com.selvimex.components.inbox.MZInboxFragment) shown(shell);
        com.selvimex.domain.home.HomeList[] found = {null};
        waitFor(() -> {
            runStartedServices();
            if (inbox.mzInboxListView != null && inbox.mzInboxListView.inboxHomeList != null)
                for (com.selvimex.domain.home.HomeList r : inbox.mzInboxListView.inboxHomeList)
                    if (new Gson().toJson(r).contains("\"" + code + "\""))
                        found[0] = r;
            return found[0] != null;
        });
        inbox.getDetails(found[0]);
    }

    /** Opens the record with this code as a tap on its row in the drawer's Downloads, under the hub's row of this name (Service Orders ...); gives the screen's intent. */
    public static Intent openFromDownloads(CxCloudActivity shell, String hubRow, String code) throws InterruptedException {
        openDownloads(shell, hubRow);
        java.util.List<?> records = (java.util.List<?>) fieldOf(shown(shell), "offlineDocsList");
        ListView rows = shell.findViewById(R.id.listViewResults);
        int row = 0;
        while (!String.valueOf(((com.couchbase.lite.Document) records.get(row)).getProperty("entityData")).contains("\"" + code + "\"")) row++;
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return nextStarted(shell);
    }

    /** Opens the drawer's Downloads: its hub's list (Knowledge Center, Service Orders ...). */
    public static ListView downloadsHub(CxCloudActivity shell) {
        for (NavMenu item : com.selvimex.channelconnect.activity.NavigationMenuHelper.getInstance().navObj.getProfile())
            if ("sb_downloads".equals(item.getItemSrc()))
                com.selvimex.channelconnect.activity.NavigationMenuHelper.getInstance().openItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        return shell.findViewById(R.id.sb_listview);
    }

    /** Opens the drawer's Downloads and taps this row of its hub (Knowledge Center, Service Orders ...). */
    public static void openDownloads(CxCloudActivity shell, String hubRow) {
        ListView hub = downloadsHub(shell);
        int row = 0;
        while (!hubRow.equals(hub.getAdapter().getItem(row))) row++;
        hub.performItemClick(hub.getAdapter().getView(row, null, hub), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps each text view under this view that shows this text. */
    public static void tapText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText()))
            view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                tapText(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    /** Taps the screen's attachments field labelled label (showing "label (count)") and opens the attachments screen it starts. */
    public static com.selvimex.androidutils.attachments.RecordAttachmentsActivity openAttachments(Activity screen, String label) throws InterruptedException {
        org.robolectric.shadows.ShadowActivity.IntentForResult[] opened = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            tapTextStarting(screen.getWindow().getDecorView(), label + " (");
            return (opened[0] = shadowOf(screen).getNextStartedActivityForResult()) != null;
        });
        return Robolectric.buildActivity(com.selvimex.androidutils.attachments.RecordAttachmentsActivity.class, opened[0].intent).setup().get();
    }

    /** Adds a picture (name.png) on the attachments screen: picked from the chooser, through the picture editor, uploaded; waits until it is listed. */
    public static void addPicture(com.selvimex.androidutils.attachments.RecordAttachmentsActivity attachments, String name) throws Exception {
        addPicture(attachments, attachments.getWindow().getDecorView(), name);
    }

    /** As addPicture, on the attachments list shown under this view of this screen. */
    public static void addPicture(Activity attachments, View shown, String name) throws Exception {
        ListView listed = shown.findViewById(com.selvimex.androidutils.R.id.ea_attachments_list);
        int before = listed.getAdapter() == null ? 0 : listed.getAdapter().getCount();
        File picture = new File(attachments.getFilesDir(), name + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shown.findViewById(com.selvimex.androidutils.R.id.ea_fab_attachment).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(attachments).getNextStartedActivityForResult();
        shadowOf(attachments).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        org.robolectric.shadows.ShadowActivity.IntentForResult editing = shadowOf(attachments).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(com.xinlan.imageeditlibrary.editimage.EditImageActivity.class.getName(), editing.intent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(com.xinlan.imageeditlibrary.editimage.EditImageActivity.class, editing.intent).create().get();
        shadowOf(attachments).receiveResult(editing.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitFor(() -> {
            runStartedServices();
            return listed.getAdapter() != null && listed.getAdapter().getCount() == before + 1;
        });
    }

    /** Leaves the attachments screen, handing its attachments back to the screen that opened it. */
    public static void handBack(Activity screen, com.selvimex.androidutils.attachments.RecordAttachmentsActivity attachments) {
        attachments.finish();
        shadowOf(screen).receiveResult(attachments.getIntent(), shadowOf(attachments).getResultCode(), shadowOf(attachments).getResultIntent());
    }

    private static void tapTextStarting(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text))
            view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                tapTextStarting(((ViewGroup) view).getChildAt(i), text);
    }

    /** Answers the reasons screen the host asked for as the user does: types this reason into its Reason field and taps its Submit. */
    public static void giveReason(Activity host, String reason) {
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        com.selvimex.dywidgets.ReasonsActivity reasons = Robolectric.buildActivity(com.selvimex.dywidgets.ReasonsActivity.class, asked.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        firstView(reasons.getWindow().getDecorView(), EditText.class).setText(reason);
        android.widget.Button submit = button(reasons.getWindow().getDecorView(), "Submit");
        assertTrue("the reasons screen shows no Submit", submit != null && submit.isShown());
        submit.performClick();
        shadowOf(host).receiveResult(asked.intent, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
    }

    private static android.widget.Button button(View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText()))
            return (android.widget.Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The view of the form field with this alias under this view, null when there is none. */
    public static View fieldView(View view, String alias) {
        if (view == null) return null;
        if (view.getTag() instanceof com.selvimex.uimodel.MZMetaField && alias.equals(((com.selvimex.uimodel.MZMetaField) view.getTag()).getAlias())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = fieldView(((android.view.ViewGroup) view).getChildAt(i), alias);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts a view shows, in order. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
            texts.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Runs the main looper until the condition holds (20 s at the most); past that the test fails, naming the wait. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting at " + new Throwable().getStackTrace()[1], condition.getAsBoolean());
    }

    /**
     * Lets the tasks a test started end (the app's task pools idle and no other thread running the
     * app's code, such as the cache download's workers, nor an offline store's replication pass, whose
     * listeners are told on the main thread), so that none answers into the next test.
     * A teardown step: past 20 s it lets the next test start rather than fail this one.
     */
    public static void settle() throws InterruptedException {
        // the main thread is idled once no other thread runs, so that what they posted last runs (and its tasks are waited for) here
        for (int i = 0; i < 800 && !(noAppThreads() && idledMainThread() && idle(AsyncTask.THREAD_POOL_EXECUTOR) && idle(ServiceOrderDetailsAsyncPost.THREAD_POOL) && noAppThreads()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean idledMainThread() {
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static boolean noAppThreads() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread())
                continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.selvimex.") && !frame.getClassName().startsWith("com.selvimex.standin.")
                        || frame.getClassName().startsWith("com.couchbase.lite.replicator."))
                    return false;
            }
        }
        return true;
    }

    private static boolean idle(Executor pool) {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) pool;
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
    }
}
