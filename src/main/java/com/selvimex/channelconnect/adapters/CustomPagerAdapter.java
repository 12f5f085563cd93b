/*
 * Supplies the pages of a two-slot pager: slot 0 is a HomeFragment that gets the constructor's
 * Bundle as its arguments, and slot 1 is a CustomQuickViewFragment. getCount asks
 * AccessControlManager whether the second slot is reachable, and those feature checks use the
 * Context passed to the three-argument constructor.
 */
package com.selvimex.channelconnect.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selvimex.channelconnect.fragment.CustomQuickViewFragment;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class CustomPagerAdapter  extends FragmentPagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;

    Bundle m_Bundle = null;
    public CustomPagerAdapter(Context context, FragmentManager fm, Bundle bundle) {
        super(fm);
        m_Bundle = bundle;
        mContext = context;
    }
    public CustomPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public Fragment getItem(int position) {

        switch (position) {

            case 0: {
                HomeFragment mHomeFragment= new HomeFragment();
                // Arguments are attached only when a Bundle was given; otherwise HomeFragment
                // starts with none.
                if(m_Bundle!=null) {
                    mHomeFragment.setArguments(m_Bundle);
                }


                return mHomeFragment;
            }
            case 1: {

                return new CustomQuickViewFragment();
            }
            // Positions past 1 have no page, and getCount never reports more than 2.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {

        // Either feature flag on its own is enough to report a single page, and then position 1 is
        // never requested.
        if(AccessControlManager.getInstance().
                isFeatureIncluded(this.mContext, "FEATURE_ELECTROLUX_CLIENT")
        || AccessControlManager.getInstance().
                isFeatureIncluded(this.mContext, "FEATURE_BLUESTAR_CLIENT")){
        return 1;

        }else return 2; // Quick View tab is hidden for these clients
    }
}
