/*
 * Hosts a ViewPager whose adapter receives an optional cart bundle, taken once from this
 * fragment's arguments. The selected page is mirrored onto two indicator views owned by
 * ChannelConnectActivity. onCreateView publishes the instance through a static field so other code
 * can switch pages with setCurrentFragmentVp. getInstance returns null until a view has been
 * created, and after that the most recently created instance.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.adapters.CustomPagerAdapter;

/**
 * CustomHomeFragment holds the ViewPager with the home pages
 */
public class CustomHomeFragment extends Fragment {
    public static CustomHomeFragment customHomeFragment;
    /**
     * Both are set in onCreateView, so setCurrentFragmentVp needs the view to exist first.
     */
    public ViewPager viewPager;
    public CustomPagerAdapter adapterViewPager;

    public static CustomHomeFragment getInstance() {
        return customHomeFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any exception, such as a null activity instance or action bar, is printed and leaves
            // the action bar as it was.
            ChannelConnectActivity.getInstance().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            ChannelConnectActivity.getInstance().getSupportActionBar().show();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_home, container, false);
        customHomeFragment = this;
        viewPager = (ViewPager) view.findViewById(R.id.content_frag_pager);

        // On API 17 and later the pages are managed by this fragment's child fragment manager;
        // earlier versions use the manager this fragment belongs to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adapterViewPager = new CustomPagerAdapter((AppCompatActivity) getActivity(), getChildFragmentManager(), getBundle());
        } else {
            adapterViewPager = new CustomPagerAdapter((AppCompatActivity) getActivity(), getFragmentManager(), getBundle());
        }

        viewPager.setAdapter(adapterViewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Page 0 colors the first dot white and marks home as selected. Any other page
                // swaps the two colors but does not call setSelectedHome, so that flag keeps its
                // last value.
                if (arg0 == 0) {
                    ChannelConnectActivity.getInstance().indicator_dot1.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.white));
                    ChannelConnectActivity.getInstance().indicator_dot2.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.reg_Circle_Color));
                    ChannelConnectActivity.getInstance().setSelectedHome(true);
                } else {
                    ChannelConnectActivity.getInstance().indicator_dot1.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.reg_Circle_Color));
                    ChannelConnectActivity.getInstance().indicator_dot2.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.white));
                }
            }

        });

        return view;
    }

    /**
     * @param item to select the Current fragment
     */
    public void setCurrentFragmentVp(int item) {
        // Scrolls to the given index with animation.
        viewPager.setCurrentItem(item, true);
    }


    /**
     * Copies the cart values from the arguments into a new bundle and clears them from the arguments
     */
    public Bundle getBundle() {
        // Returns null unless the arguments hold IS_FROM_WITHOUT_LOGIN_CART as true. The three
        // cart values are copied, with a missing one read as false or null, and then removed from
        // the arguments, so a second call, for example on view recreation, returns null.
        Bundle cartMainBundle = null;
        if (getArguments() != null && getArguments().containsKey("IS_FROM_WITHOUT_LOGIN_CART") && getArguments().getBoolean(("IS_FROM_WITHOUT_LOGIN_CART"))) {
            try {
                boolean frmCart = getArguments().getBoolean("FROM_CART");
                String pickListInfo = getArguments().getString("PICK_LIST_JSON");
                boolean status = getArguments().getBoolean("IS_FROM_WITHOUT_LOGIN_CART");
                cartMainBundle = new Bundle();
                cartMainBundle.putBoolean("FROM_CART", frmCart);
                cartMainBundle.putString("PICK_LIST_JSON", pickListInfo);
                cartMainBundle.putBoolean("IS_FROM_WITHOUT_LOGIN_CART", status);
                clearCartBundle();
            } catch (Exception exp) {
                exp.printStackTrace();
                return null;
            }
        }
        return cartMainBundle;
    }

    /**
     * Each key is removed only if present, and removal changes this fragment's own arguments
     * bundle.
     */
    public void clearCartBundle() {
        if (getArguments() != null) {
            try {
                if (getArguments().containsKey("FROM_CART")) {
                    getArguments().remove("FROM_CART");
                }
                if (getArguments().containsKey("PICK_LIST_JSON")) {
                    getArguments().remove("PICK_LIST_JSON");
                }
                if (getArguments().containsKey("IS_FROM_WITHOUT_LOGIN_CART")) {
                    getArguments().remove("IS_FROM_WITHOUT_LOGIN_CART");
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
