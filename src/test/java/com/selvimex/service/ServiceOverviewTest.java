package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvimex.CommonUtilities;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.networkmanager.NetworkFactory;
import com.selvimex.service.serviceorder.ServiceOrderInboxFragment;
import com.selvimex.servicemanager.ServiceManager;
import com.selvimex.standin.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service home tile's screen: ServiceSpecs opens the overview with the actions of
 * sb_overview.json; its "Inbox" opens the service order inbox, which lists the saved orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOverviewTest {

    private AppCompatActivity activity;
    private int container;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        container = R.id.content_frame;
        frame.setId(container);
        activity.setContentView(frame);
        NetworkFactory.init(activity.getApplicationContext());
        String login = ServiceManager.getInstance().getNetworkResponse("/login", "POST", null, "{\"loginId\":\"dealer1\",\"password\":\"dealer1pass\"}").getData();
        JsonObject session = JsonParser.parseString(login).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        CommonUtilities.getInstance().savePreference(activity, "USER_SESSION_INFO", session.toString());
    }

    @Test
    public void overviewListsTheActionsAndItsInboxShowsTheOrders() throws Exception {
        ServiceSpecs.getInstance().initServiceSpecs(activity, container, null, null, "SB_SERVICE");
        ServiceOrderJobsTest.waitFor(() -> activity.findViewById(R.id.ov_listview) != null);
        ListView overview = activity.findViewById(R.id.ov_listview);
        assertEquals(3, overview.getAdapter().getCount());
        View orderCard = overview.getAdapter().getView(0, null, overview);
        TextView inbox = findText(orderCard, "Inbox");
        assertTrue(findText(orderCard, "New") != null && inbox != null);

        inbox.performClick();
        ServiceOrderJobsTest.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) instanceof ServiceOrderInboxFragment);
        runStartedServices();
        Fragment inboxScreen = activity.getSupportFragmentManager().findFragmentById(container);
        ServiceOrderJobsTest.waitFor(() -> ((ServiceOrderInboxFragment) inboxScreen).mzInboxListView != null);
        assertEquals("ServiceOrder", ((ServiceOrderInboxFragment) inboxScreen).entityNameFromMeta);
    }

    /** Robolectric records started services; the meta download service is run here. */
    private void runStartedServices() throws Exception {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            Robolectric.buildService(CacheDownloadIntentService.class, started).create().startCommand(0, 1);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
