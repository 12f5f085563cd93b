package com.selvimex.common;

import com.selvimex.pdi.form.FormLeftNavigationHelper;

/**
 * Closes the navigation drawer of the form pages before a menu action runs.
 */
public class FloatingMenuHelper {

    public static void closeNavigationDrawer() {
        if (FormLeftNavigationHelper.getInstance().drawerLayout != null)
            FormLeftNavigationHelper.getInstance().drawerLayout.closeDrawers();
    }
}
