package com.selvimex.androidutils;

import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Gives an activity its content: a drawer layout holding the fragment container (container_ID)
 * and, when one is handed in, the left drawer list. The left drawer can be locked and unlocked.
 */
public class MZNavigationdrawer {

    private DrawerLayout drawerLayout;

    public MZNavigationdrawer(AppCompatActivity activity, DrawerLayout drawerLayout, ExpandableListView leftDrawerList, int container_ID) {
        if (drawerLayout == null) {
            drawerLayout = new DrawerLayout(activity);
            FrameLayout container = new FrameLayout(activity);
            container.setId(container_ID);
            drawerLayout.addView(container, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT));
            if (leftDrawerList != null) {
                drawerLayout.addView(leftDrawerList, new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.WRAP_CONTENT,
                        DrawerLayout.LayoutParams.MATCH_PARENT, GravityCompat.START));
            }
            activity.setContentView(drawerLayout);
        }
        this.drawerLayout = drawerLayout;
    }

    public void removeLeftNavDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    public void enableLeftNavDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
    }
}
