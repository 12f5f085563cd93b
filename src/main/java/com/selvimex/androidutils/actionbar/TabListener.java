/*
 * Puts one fragment into a container when its action bar tab is selected or reselected, and
 * removes it when the tab is unselected. Selection and reselection first clear the whole back
 * stack, and selection also records in two static flags whether the shown fragment is one of two
 * list screens.
 */
package com.selvimex.androidutils.actionbar;

import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TabListener implements ActionBar.TabListener {
	private Fragment fragment;
	private FragmentManager fragmentManager;
	private int container_ID;
	private DrawerLayout customDrawerLayout = null;
	private ExpandableListView customLeftDrawerList = null;
	/**
	 * Static, so shared by every TabListener; only onTabSelected sets them, so the last selected
	 * tab wins.
	 */
	public static boolean BASE_PDI = false;
	public static boolean MY_PDI = false;

	public TabListener(Fragment fragment, FragmentManager fragmentManager, int container_ID, DrawerLayout customDrawerLayout, ExpandableListView customleftDrawer)
	{
		this.fragment = fragment;
		this.fragmentManager = fragmentManager;
		this.container_ID = container_ID;
		this.customDrawerLayout = customDrawerLayout;
	}

	@Override
	public void onTabSelected(
			ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction)
	{
		// A null name with the inclusive flag pops every back stack entry before the replace.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE); 
		fragmentTransaction.replace(container_ID, this.fragment);

		// Matches the toString text, which for an androidx Fragment begins with its simple class
		// name, so any fragment whose text contains this string also sets the flag.
		if (fragment != null && fragment.toString().contains("BasePdiListFragment"))
			BASE_PDI = true;
		else
			BASE_PDI = false;

		if (fragment != null && fragment.toString().contains("AgcoPdiListFragment"))
			MY_PDI = true;
		else
			MY_PDI = false;

		closeCustomDrawer();
	}

	@Override
	public void onTabUnselected(
			ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction)
	{
		// remove this tab's fragment
		fragmentTransaction.remove(fragment);
		closeCustomDrawer();
	}

	@Override
	public void onTabReselected(
			ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction)
	{
		// Repeats the clear and replace of selection but leaves both flags unchanged.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentTransaction.replace(container_ID, this.fragment);
		closeCustomDrawer();

	}

	// Intentionally a no-op.
	public void closeCustomDrawer() {
	}
}
