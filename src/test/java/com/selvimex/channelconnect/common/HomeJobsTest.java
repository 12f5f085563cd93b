/*
 * Runs three home-screen jobs straight through their own classes, each on a plain
 * AppCompatActivity built in setUp. The first is a password change posted by
 * PasswordChangeAsyncTaskPost. The second is the technician jobs fetched by
 * GetTechnicianJobsAsyncTaskPost and kept in TechDashboardDataSource. The third is the support
 * specs opening their first screen in the content frame. StandIn.answer runs a task with a
 * listener and returns the MizeResponse it got. logIn posts the credentials to /user/login through
 * ServiceManager and returns only the status text.
 */
package com.selvimex.channelconnect.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.asynctaskpost.PasswordChangeAsyncTaskPost;
import com.selvimex.channelconnect.calendar.GetTechnicianJobsAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.home.HomeList;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;
import com.selvimex.support.meta.common.SupportSpecsMeta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's jobs that run apart from the shell, through their own classes against the
 * backend stand-in: change password, the technician dashboard's job store, a tile's Specs
 * opening its module's first screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeJobsTest {

    /**
     * Built anew for each test in setUp and passed to the tasks, the data source and the support
     * specs as their context.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.cleanApp();
        activity = StandIn.frame(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
    }

    @Test
    public void changePasswordRefusesAMismatchThenTakesTheNewOne() throws Exception {
        logIn("dealer1", "dealer1pass");

        MizeResponse refused = changePassword("dealer1pass", "secret2", "secret3");
        assertEquals("FAILURE", refused.getMeta().getStatus());
        // The message is turned into JSON and read back as an AppMessage, whatever type the
        // response holds it as.
        AppMessage message = new Gson().fromJson(new Gson().toJson(refused.getMeta().getAppMessages().get(0)), AppMessage.class);
        // A mismatch of password and repeat is refused on the repeatPassword field.
        assertEquals("repeatPassword", message.getFieldKey());

        assertEquals("SUCCESS", changePassword("dealer1pass", "secret2", "secret2").getMeta().getStatus());
        // After the change the old password no longer logs in and the new one does.
        assertEquals("FAILURE", logIn("dealer1", "dealer1pass"));
        assertEquals("SUCCESS", logIn("dealer1", "secret2"));
        // Sets the password back, so later tests can still log in as dealer1 with dealer1pass. Its
        // answer is not checked.
        changePassword("secret2", "dealer1pass", "dealer1pass");
    }

    @Test
    public void technicianJobsAreFetchedKeptAndCountedByStatus() throws Exception {
        logIn("tech1", "tech1pass");
        // The request body is read from the assets file tech_dashboard_request.json.
        String request = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "tech_dashboard_request.json");
        MizeResponse answer = StandIn.answer(listener -> new GetTechnicianJobsAsyncTaskPost(activity, request, null, listener).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR));
        assertEquals("SUCCESS", answer.getMeta().getStatus());

        Gson gson = new Gson();
        // The items are turned into JSON and read back as HomeList, whatever form the response
        // holds them in.
        HomeList[] jobs = gson.fromJson(gson.toJson(answer.getItems()), HomeList[].class);
        TechDashboardDataSource dataSource = new TechDashboardDataSource(activity);
        dataSource.open();
        ArrayList<HomeList> list = new ArrayList<>(java.util.Arrays.asList(jobs));
        // The full list is saved with its size, so the total count read back must equal that size.
        dataSource.saveServiceCalendar(list, list.size());
        assertEquals(list.size(), dataSource.getTotalSOCount());
        // Among the fetched jobs exactly one, SO-501, is stored with status Allocated.
        Cursor allocated = dataSource.getTotalJobsByStatus("Allocated", "");
        assertEquals(1, allocated.getCount());
        allocated.moveToFirst();
        assertEquals("SO-501", allocated.getString(allocated.getColumnIndex("service_order_id")));
        allocated.close();
        dataSource.close();
    }

    @Test
    public void aTilesSpecsOpensItsModulesFirstScreenInTheContentFrame() throws Exception {
        // The first screens are made by name; this factory records the name and stands in for the
        // module's screen.
        final List<String> made = new ArrayList<>();
        // The factory is set before initSupportSpecs so the module's first screen is made through
        // it and recorded.
        activity.getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                made.add(className);
                return new Fragment();
            }
        });
        SupportSpecsMeta.getInstance().initSupportSpecs(activity, com.selvimex.channelconnect.R.id.content_frame, null, null, 1);
        // The support definition is fetched first; the inbox opens when it is there.
        for (int i = 0; i < 100 && made.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Commits any pending transaction so the made fragment can be found by tag below.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertSame(activity, SupportSpecsMeta.getInstance().getActivityInstance());
        assertEquals("SB_PARTS_SUPPORT", SupportSpecsMeta.getInstance().supportTypeSrc);
        assertEquals("[com.selvimex.support.fragment.SupportInboxFragmentMeta]", made.toString());
        // The factory returned a plain Fragment, and it is found under that class's name as its
        // tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(Fragment.class.getName()));
    }

    /**
     * Posts straight to /user/login, not through a screen, and returns the meta status such as
     * SUCCESS or FAILURE.
     */
    private String logIn(String loginId, String password) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("loginId", loginId);
        credentials.addProperty("password", password);
        String data = ServiceManager.getInstance().getNetworkResponse("/user/login", "POST", null, credentials.toString()).getData();
        return new Gson().fromJson(data, JsonObject.class).getAsJsonObject("meta").get("status").getAsString();
    }

    /**
     * Runs the password change task with oldPassword, password and repeatPassword as a JSON string
     * under POST_DATA. It returns the response the task's listener received.
     */
    private MizeResponse changePassword(String old, String password, String repeat) throws Exception {
        JsonObject post = new JsonObject();
        post.addProperty("oldPassword", old);
        post.addProperty("password", password);
        post.addProperty("repeatPassword", repeat);
        Bundle data = new Bundle();
        data.putString("POST_DATA", post.toString());
        return StandIn.answer(listener -> new PasswordChangeAsyncTaskPost(activity, data, listener).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR));
    }
}
