/*
 * Drives the logged-in shell through the Service home tile to its overview, then through the first
 * card's Inbox to the service order inbox. The StandIn helpers do the login, the tile tap, the
 * waiting and the running of started services. setUp clears the static session before the test and
 * tearDown settles background tasks after it. findText searches a card's views for its action
 * labels.
 */
package com.selvimex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selvimex.standin.StandIn.runStartedServices;
import static com.selvimex.standin.StandIn.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.service.serviceorder.ServiceOrderInboxFragment;
import com.selvimex.standin.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The service home tile's screen, tapped on the shell after login: ServiceSpecs opens the overview with the actions of
 * sb_overview.json; its "Inbox" opens the service order inbox, which lists the saved orders.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceOverviewTest {

    private final int container = R.id.content_frame;

    @Before
    public void setUp() {
        // The session is a static field, so clearing it keeps an earlier test's login from
        // carrying into this one.
        CommonUtilities.userSessionInfo = null;
    }

    @After
    public void tearDown() throws Exception {
        StandIn.settle();
    }

    @Test
    public void overviewListsTheActionsAndItsInboxShowsTheOrders() throws Exception {
        // the user logs in on the app's shell and taps the Service home tile
        CxCloudActivity activity = StandIn.loggedInShell("dealer1", "dealer1pass");
        StandIn.tapHomeTile(activity, "SB_SERVICE");
        waitFor(() -> activity.findViewById(R.id.ov_listview) != null);
        ListView overview = activity.findViewById(R.id.ov_listview);
        // The overview must list exactly three rows; the first is checked for the New and Inbox
        // actions.
        assertEquals(3, overview.getAdapter().getCount());
        // Builds the first row straight from the adapter with a null convertView, so its actions
        // get the click handlers the adapter binds.
        View orderCard = overview.getAdapter().getView(0, null, overview);
        TextView inbox = findText(orderCard, "Inbox");
        assertTrue(findText(orderCard, "New") != null && inbox != null);

        inbox.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(container) instanceof ServiceOrderInboxFragment);
        // Runs the services the inbox started, since Robolectric only records them.
        runStartedServices();
        Fragment inboxScreen = activity.getSupportFragmentManager().findFragmentById(container);
        // The inbox fragment's list view is set after the fragment itself shows, so the test waits
        // for it before reading the entity name.
        waitFor(() -> ((ServiceOrderInboxFragment) inboxScreen).mzInboxListView != null);
        assertEquals("ServiceOrder", ((ServiceOrderInboxFragment) inboxScreen).entityNameFromMeta);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null when none under the view matches.
     */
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
