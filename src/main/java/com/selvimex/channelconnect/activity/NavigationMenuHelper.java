package com.selvimex.channelconnect.activity;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selvimex.CommonUtilities;
import com.selvimex.common.AccessContoller;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.bluestar.R;
import com.selvimex.channelconnect.fragment.HelpOptionsFragment;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.channelconnect.fragment.ProfileListFragment;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.channelconnect.fragment.SBDownloadsFragment;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.logouttask.LogoutTaskListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The left drawer of the main screen: the smart-blox menu (from the Elastic nav menu the home
 * screen downloads), the selected item's name as the screen title, and the Login/Logout button.
 */
public class NavigationMenuHelper {

    private static NavigationMenuHelper navigationMenuHelper = null;

    public static String mSelectedItemName = null;

    public static BaseAdapter mFloatingMenuAdapter = null;

    public DrawerLayout mDrawerLayout;
    public ExpandableListView mLeftDrawerList;
    public View leftNavView;
    public View leftDrawerView;
    public Button Logout;

    /**
     * The Elastic nav-menu response, set by the home screen once downloaded.
     */
    public String ElasticNavData = null;

    public NavMenuData navObj = null;

    private AppCompatActivity activity;

    public static NavigationMenuHelper getInstance() {
        if (navigationMenuHelper == null) {
            navigationMenuHelper = new NavigationMenuHelper();
        }
        return navigationMenuHelper;
    }

    public void initLeftNavigation(AppCompatActivity activity) {
        this.activity = activity;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        leftNavView = activity.findViewById(R.id.left_drawer);
        leftDrawerView = leftNavView;
        mLeftDrawerList = (ExpandableListView) activity.findViewById(R.id.left_drawer_list);
        Logout = (Button) activity.findViewById(R.id.btn_left_nav_logout);
        mSelectedItemName = activity.getString(R.string.app_name);
        refreshLeftNavMenu();
        handleLogoutBehaviour();
        // The home screen downloads the nav menu (and the user logs in) after the drawer is made,
        // so it is read as the drawer starts to open: its list is never the logged-out one.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState != DrawerLayout.STATE_IDLE && !mDrawerLayout.isDrawerVisible(leftNavView)) {
                    refreshLeftNavMenu();
                    handleLogoutBehaviour();
                }
            }
        });
    }

    /**
     * The nav menu comes from Elasticsearch when elasticsearch_details.properties names its index.
     */
    public boolean isNavDataFromElastic() {
        if (activity == null) {
            return false;
        }
        Properties properties = CommonUtilities.getInstance().getServiceProperties(activity, "elasticsearch_details.properties");
        return properties != null && properties.getProperty("NAV_MENU_INDEX") != null;
    }

    /**
     * The menu groups of the drawer from the nav-menu record (the _source the home screen keeps):
     * the smart-blox items, then the profile items (profile, help, downloads).
     */
    public List<List<NavMenu>> getLeftNavMenuData() {
        String navData = ElasticNavData;
        if (navData == null) {
            // Without a downloaded nav menu the drawer lists what the home grid's local asset lists.
            navData = CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity,
                    AccessControlManager.getInstance().isFeatureIncluded(activity, "FEATURE_OVERVIEW") ? "new_homegrid_items.json" : "homegriditems.json");
        }
        try {
            navObj = new Gson().fromJson(navData, NavMenuData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        List<List<NavMenu>> groups = new ArrayList<>();
        if (navObj.getSmartBlox() != null) {
            // a logged-in user is offered the items the home grid shows as tiles, which they open
            if (CommonUtilities.getInstance().isLogeedin(activity))
                for (Iterator<NavMenu> item = navObj.getSmartBlox().iterator(); item.hasNext(); )
                    if (!AccessContoller.getInstance().checkACL(activity, item.next().getItemSrc()))
                        item.remove();
            groups.add(navObj.getSmartBlox());
        }
        if (navObj.getProfile() != null) {
            groups.add(navObj.getProfile());
        }
        return groups;
    }

    public void refreshLeftNavMenu() {
        List<Map<String, String>> groupData = new ArrayList<>();
        List<List<Map<String, String>>> childData = new ArrayList<>();
        final List<List<NavMenu>> groups = getLeftNavMenuData();
        if (groups != null) {
            for (List<NavMenu> items : groups) {
                Map<String, String> group = new HashMap<>();
                group.put("name", items == navObj.getSmartBlox() ? activity.getString(R.string.app_name) : items.get(0).getItemName());
                groupData.add(group);
                List<Map<String, String>> children = new ArrayList<>();
                for (NavMenu navMenu : items) {
                    Map<String, String> child = new HashMap<>();
                    child.put("name", navMenu.getItemName());
                    children.add(child);
                }
                childData.add(children);
            }
        }
        mLeftDrawerList.setAdapter(new SimpleExpandableListAdapter(activity,
                groupData, android.R.layout.simple_expandable_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1},
                childData, android.R.layout.simple_list_item_1, new String[]{"name"}, new int[]{android.R.id.text1}));
        mLeftDrawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openItem(groups.get(groupPosition).get(childPosition));
                return true;
            }
        });
    }

    /**
     * A drawer item opens what its home tile opens; the profile items open the profile menu, the
     * help options and the downloads list; the bottom bar's items what their icons open.
     */
    public void openItem(NavMenu navMenu) {
        mDrawerLayout.closeDrawer(leftNavView);
        Fragment fragment = null;
        switch (navMenu.getItemSrc()) {
            case "sb_profile":
                fragment = new ProfileListFragment();
                break;
            case "sb_help":
                fragment = new HelpOptionsFragment();
                break;
            case "sb_downloads":
                fragment = new SBDownloadsFragment();
                break;
            case "notification_bell":
                ChannelConnectActivity.getInstance().notification_view.performClick();
                return;
            case "sb_inbox":
                ChannelConnectActivity.getInstance().bottom_bar_global_Inbox.performClick();
                return;
            case "sb_cart":
                ChannelConnectActivity.getInstance().bottom_bar_cart_view.performClick();
                return;
            case "sb_bulk_checklist":
                // the opened block, as a tile tap selects its own
                CDBOfflineDataHolder.getInstance().setSelectedSBObj(navMenu);
                InspectionSpecs.getInstance().loadBulkCheckListCustomers(ChannelConnectActivity.getInstance(), R.id.content_frame);
                setSelectedItem(navMenu.getItemSrc(), navMenu.getItemName());
                return;
        }
        if (fragment != null) {
            ChannelConnectActivity.getInstance().moveToFragment(fragment);
            setSelectedItem(navMenu.getItemSrc(), navMenu.getItemName());
            return;
        }
        HomeFragment home = HomeFragment.getInstance();
        if (home != null && home.gridItemsMap != null && home.homegridview != null) {
            for (Map.Entry<Integer, List> entry : home.gridItemsMap.entrySet()) {
                if (navMenu.getItemSrc().equals(entry.getValue().get(home.SMART_BLOCK_ITEM_SRC))) {
                    View tile = home.homegridview.getAdapter().getView(entry.getKey(), null, home.homegridview);
                    home.homegridview.performItemClick(tile, entry.getKey(), entry.getKey());
                    return;
                }
            }
        }
    }

    /**
     * Marks the drawer item shown and puts its name in the title.
     */
    public void setSelectedItem(String itemSrc, String itemName) {
        mSelectedItemName = itemName;
        if (ChannelConnectActivity.getInstance() != null && itemName != null) {
            ChannelConnectActivity.getInstance().setTitle(itemName);
        }
        if (mDrawerLayout != null && leftNavView != null) {
            mDrawerLayout.closeDrawer(leftNavView);
        }
    }

    /**
     * The drawer's button logs out whoever is logged in, or opens the login screen.
     */
    public void handleLogoutBehaviour() {
        if (Logout == null) {
            return;
        }
        final boolean loggedIn = CommonUtilities.getInstance().isLogeedin(activity);
        Logout.setText(loggedIn ? "Logout" : "Login");
        Logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(leftNavView);
                if (loggedIn) {
                    doLogOut();
                } else {
                    ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getLoginFragment());
                }
            }
        });
    }

    public void doLogOut() {
        DoLogOut.getInstance().doLogout();
    }

    public void doLogOut(LogoutTaskListener listener) {
        DoLogOut.getInstance().doLogout(listener);
    }

    /**
     * Nothing of an offline inspection is held by the drawer; back on home there is nothing to
     * release.
     */
    public void unInitializeInspectionofflineData() {
    }

    /**
     * The _source of the Elastic nav-menu record: the smart-blox items and the profile items.
     */
    public static class NavMenuData {
        @SerializedName("SmartBlox")
        private List<NavMenu> smartBlox;
        @SerializedName("Profile")
        private List<NavMenu> profile;

        public List<NavMenu> getSmartBlox() {
            return smartBlox;
        }

        public List<NavMenu> getProfile() {
            return profile;
        }
    }
}
