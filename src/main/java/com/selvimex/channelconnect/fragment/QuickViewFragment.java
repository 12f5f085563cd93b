/*
 * Inflates the quick view layout and fills in the user's name, e-mail and organisation from the
 * stored session. It also wires the back arrow to ChannelConnectActivity's home fragment.
 * Subclasses decide through showsBackArrow whether the arrow is visible, and the click handler is
 * attached either way.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;

import models.UserSessionInfo;

/**
 * The home screen's second page: the logged-in user at a glance (name, e-mail, organisation).
 * Its back arrow returns to the home grid.
 */
public class QuickViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.quick_view_layout, container, false);
        UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(getActivity());
        // With no session, all three fields keep whatever text the layout gives them.
        if (userSessionInfo != null) {
            ((TextView) rootView.findViewById(R.id.qv_user_name)).setText(userSessionInfo.getName());
            ((TextView) rootView.findViewById(R.id.qv_user_email)).setText(userSessionInfo.getEmail());
            // The organisation line is filled only when the user has a business entity, so it
            // stays as inflated otherwise.
            if (userSessionInfo.getBusinessEntity() != null)
                ((TextView) rootView.findViewById(R.id.qv_user_organization)).setText(userSessionInfo.getBusinessEntity().getName());
        }
        View arrow = rootView.findViewById(R.id.qv_image_arrow_prev);
        // GONE is used instead of INVISIBLE, so a hidden arrow takes up no space in the layout.
        arrow.setVisibility(showsBackArrow() ? View.VISIBLE : View.GONE);
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getInstance is called at tap time, so the move goes through whichever activity
                // instance is current then.
                ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getHomeFragment());
            }
        });
        return rootView;
    }

    /**
     * This is a hook for subclasses, and the default shows the arrow.
     */
    protected boolean showsBackArrow() {
        return true;
    }
}
