package com.selvimex.androidutils.actionbar;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts fragments into a container of the current screen. Each fragment is tagged with its class
 * name (the activities look screens up by that tag) and goes on the back stack, and the last one
 * shown is kept as the current fragment.
 */
public class NavigationHandler {

    private static NavigationHandler navigationHandler = null;

    private Fragment currentFragment = null;

    private NavigationHandler() {
    }

    public static NavigationHandler getInstance() {
        if (navigationHandler == null) {
            navigationHandler = new NavigationHandler();
        }
        return navigationHandler;
    }

    public void navigateToFragment(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
        navigate(containerId, fragmentManager, transaction, fragment, fragment.getClass().getName(), false);
    }

    public void navigateToFragment(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, Bundle args) {
        if (args != null && !fragment.isAdded()) {
            fragment.setArguments(args);
        }
        navigate(containerId, fragmentManager, transaction, fragment, fragment.getClass().getName(), false);
    }

    /**
     * With clearBackStack the screens before this one are dropped, so back leaves from it.
     */
    public void navigateToFragment(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, boolean clearBackStack) {
        navigate(containerId, fragmentManager, transaction, fragment, fragment.getClass().getName(), clearBackStack);
    }

    /**
     * The same fragment class shown for another smart block gets its own tag, so both can stand
     * on the back stack.
     */
    public void navigateExistingFragmentWithDifferentSmartBlock(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, String smartBlock) {
        navigate(containerId, fragmentManager, transaction, fragment, fragment.getClass().getName() + "_" + smartBlock, false);
    }

    private void navigate(int containerId, FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, String tag, boolean clearBackStack) {
        if (clearBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.replace(containerId, fragment, tag);
        if (!clearBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * Detaches and re-attaches the fragment so that its view is built again.
     */
    public void refreshFragment(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment) {
        refreshFragment(fragmentManager, transaction, fragment, false);
    }

    public void refreshFragment(FragmentManager fragmentManager, FragmentTransaction transaction, Fragment fragment, boolean executeNow) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        transaction.detach(fragment);
        transaction.attach(fragment);
        transaction.commitAllowingStateLoss();
        if (executeNow) {
            fragmentManager.executePendingTransactions();
        }
    }

    public void commitAndExecutePendingTrans(FragmentManager fragmentManager, FragmentTransaction transaction) {
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }
}
