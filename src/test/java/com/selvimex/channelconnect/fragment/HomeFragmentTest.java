package com.selvimex.channelconnect.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.bluestar.R;
import com.selvimex.cache.CacheDownloadIntentService;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.cxcloud.CxCloudActivity;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.cxcloud.fragment.CXCloudLoginFragment;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.schematics.common.SchematicsSpecs;
import com.selvimex.standin.StandIn;
import com.selvimex.syncengine.OfflineSyncIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Home jobs from the start: log in, the home grid and its tiles, the drawer's profile, help and
 * log out (against the backend stand-in). Change password itself: HomeJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private CxCloudActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        activity = Robolectric.buildActivity(CxCloudActivity.class).setup().visible().get();
        idle();
    }

    @Test
    public void loginShowsTheHomeGridWithItsTiles() throws Exception {
        logIn("dealer1", "dealer1pass");

        GridView grid = activity.findViewById(R.id.homegridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        List<String> tiles = tileSources(grid);
        assertTrue(tiles.toString(), tiles.contains("SB_SERVICE"));
        assertTrue(tiles.contains("SB_WARRANTY"));
        assertTrue(tiles.contains("SB_ENHANCED_SCHEMATICS"));
        // a technician-only tile is not offered to a dealer
        assertFalse(tiles.contains("CALENDAR"));
    }

    @Test
    public void tilesOpenTheirModulesSpecs() throws Exception {
        logIn("dealer1", "dealer1pass");
        GridView grid = activity.findViewById(R.id.homegridview);

        tap(grid, "SB_ENHANCED_SCHEMATICS");
        assertSame(activity, SchematicsSpecs.getInstance().getActivityInstance());
        assertEquals("com.selvimex.schematics.fragments.SchematicsGetStartedFragment", contentFragment().getClass().getName());

        activity.moveToFragment(activity.getHomeFragment());
        idle();
        grid = activity.findViewById(R.id.homegridview);
        tap(grid, "SB_INSPECTION_MAIN");
        assertSame(activity, InspectionSpecs.getActivityInstance());
        assertEquals("SB_INSPECTION", InspectionSpecs.getInstance().selectedSrc);

        activity.moveToFragment(activity.getHomeFragment());
        idle();
        grid = activity.findViewById(R.id.homegridview);
        tap(grid, "SB_KNOWLEDGE_CENTER");
        assertEquals("SB_KNOWLEDGE_CENTER", KnowledgeCenterSpecs.getInstance().getItemSrc());
    }

    @Test
    public void drawerItemsOpenWhatTheirTilesOpen() throws Exception {
        logIn("dealer1", "dealer1pass");
        NavigationMenuHelper drawer = NavigationMenuHelper.getInstance();
        drawer.mDrawerLayout.openDrawer(drawer.leftNavView);
        idle();
        assertEquals(2, drawer.mLeftDrawerList.getExpandableListAdapter().getGroupCount());

        for (NavMenu item : drawer.navObj.getSmartBlox()) {
            if (item.getItemSrc().equals("SB_ENHANCED_SCHEMATICS")) drawer.openItem(item);
        }
        runStartedServices();
        waitUntil(() -> SchematicsSpecs.getInstance().getActivityInstance() == activity);
        assertEquals("com.selvimex.schematics.fragments.SchematicsGetStartedFragment", contentFragment().getClass().getName());

        drawer.openItem(drawer.navObj.getProfile().get(0));
        idle();
        assertTrue(contentFragment() instanceof ProfileListFragment);
        drawer.openItem(drawer.navObj.getProfile().get(1));
        idle();
        assertTrue(contentFragment() instanceof HelpOptionsFragment);
        drawer.openItem(drawer.navObj.getProfile().get(2));
        idle();
        assertTrue(contentFragment() instanceof SBDownloadsFragment);
    }

    @Test
    public void drawerProfileOpensChangePassword() throws Exception {
        logIn("dealer1", "dealer1pass");
        ProfileNewActivity profile = openProfile("Change Password");

        assertTrue(profile.getSupportFragmentManager().findFragmentById(R.id.content_frame_new_profile) instanceof ChangePasswordFragment);
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        logIn("dealer1", "dealer1pass");
        NavigationMenuHelper.getInstance().Logout.performClick();
        waitUntil(() -> contentFragment() instanceof CXCloudLoginFragment);

        assertFalse(CommonUtilities.getInstance().isLogeedin(activity));
        assertTrue(contentFragment() instanceof CXCloudLoginFragment);
    }

    private ProfileNewActivity openProfile(String item) {
        activity.moveToFragment(new ProfileListFragment());
        idle();
        int id = item.equals("Change Password") ? R.id.txtChangePassword : R.id.txtUserProfile;
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(item, intent.getStringExtra("profile_key"));
        ProfileNewActivity profile = Robolectric.buildActivity(ProfileNewActivity.class, intent).setup().visible().get();
        idle();
        return profile;
    }

    private void logIn(String userId, String password) throws InterruptedException {
        waitUntil(() -> activity.findViewById(R.id.et_login_user_id) != null);
        ((EditText) activity.findViewById(R.id.et_login_user_id)).setText(userId);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> contentFragment() instanceof HomeFragment && ((GridView) activity.findViewById(R.id.homegridview)).getCount() > 0);
        runStartedServices();
    }

    private Fragment contentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<String> tileSources(GridView grid) {
        List<String> sources = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            sources.add(String.valueOf(grid.getAdapter().getView(i, null, grid).getTag()));
        }
        return sources;
    }

    private void tap(GridView grid, String source) throws InterruptedException {
        List<String> sources = tileSources(grid);
        int position = sources.indexOf(source);
        View tile = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(tile, position, position);
        // a first tap fetches the client meta through the sync service, whose answer opens the tile
        runStartedServices();
        waitUntil(() -> false);
    }

    /** Runs the services the app started: the client meta sync and the cache downloads. */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            if (name.equals(OfflineSyncIntentService.class.getName()))
                Robolectric.buildIntentService(OfflineSyncIntentService.class, started).create().startCommand(0, 1);
            else if (name.equals(CacheDownloadIntentService.class.getName()))
                Robolectric.buildService(CacheDownloadIntentService.class, started).create().startCommand(0, 1);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
