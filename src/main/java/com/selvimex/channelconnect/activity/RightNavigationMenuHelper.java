package com.selvimex.channelconnect.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.selvimex.bluestar.R;

/**
 * The right drawer of the main screen and the bulb in the action bar that tells it is there.
 */
public class RightNavigationMenuHelper {

    private static RightNavigationMenuHelper rightNavigationMenuHelper = null;

    public DrawerLayout mRightDrawerLayout;
    public View rightNavView;
    public View bulb;

    public static RightNavigationMenuHelper getInstance() {
        if (rightNavigationMenuHelper == null) {
            rightNavigationMenuHelper = new RightNavigationMenuHelper();
        }
        return rightNavigationMenuHelper;
    }

    public void initRightNavigation(AppCompatActivity activity) {
        mRightDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        rightNavView = activity.findViewById(R.id.right_drawer);
        if (activity.getSupportActionBar() != null && activity.getSupportActionBar().getCustomView() != null) {
            bulb = activity.getSupportActionBar().getCustomView().findViewById(R.id.txt_right_nav_bulb);
        }
        // Closed until the home screen unlocks it for a logged-in user.
        mRightDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightNavView);
    }
}
