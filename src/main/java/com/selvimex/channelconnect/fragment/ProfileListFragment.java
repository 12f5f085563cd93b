/*
 * Shows the profile menu as three text rows: user profile, feedback and change password. Each row
 * opens ProfileNewActivity with a "profile_key" extra naming the screen. onCreateView sets the
 * title and the localized labels, and hides feedback and change password when FEATURE_AGCO_CLIENT
 * is included. It then loads brand properties and applies their colour and size to all three rows.
 * initBrandPropertiesObject must run before applyBranding, which reads the field it fills.
 * onActivityCreated resets the host activity's action bar to standard navigation with no tabs.
 */
package com.selvimex.channelconnect.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.Constants;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.domain.branding.MZProfileListBrandProperties;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

public class ProfileListFragment extends Fragment implements Constants {

    private TextView txtChangePassword;
    private TextView txtFeedback;
    private TextView txtUserProfile;
    /**
     * Default object; initBrandPropertiesObject replaces it with the brand manager's properties
     * when they exist.
     */
    public MZProfileListBrandProperties mzProfileListBrandProperties = new MZProfileListBrandProperties();

    @Override
    public void onActivityCreated(Bundle paramBundle) {
        super.onActivityCreated(paramBundle);

        // The host may have no support action bar; then tabs and navigation mode are left alone.
        if (ChannelConnectActivity.getInstance().getSupportActionBar() != null) {
            ChannelConnectActivity.getInstance().getSupportActionBar()
                    .removeAllTabs();

            ChannelConnectActivity
                    .getInstance()
                    .getSupportActionBar()
                    .setNavigationMode(
                            ActionBar.NAVIGATION_MODE_STANDARD);

        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The title is set before inflation and changes only when a localized Profile label
        // exists.
        setScreenName();
        View v = inflater.inflate(R.layout.profile_options_layout, container,
                false);
        txtUserProfile = (TextView) v.findViewById(R.id.txtUserProfile);
        txtFeedback = (TextView) v.findViewById(R.id.txtFeedback);
        txtChangePassword = (TextView) v.findViewById(R.id.txtChangePassword);

        // Needs the three TextViews found above, since it writes their text.
        displayLocaleLabels();

        // For feature clients the feedback row is GONE; in both branches a click opens
        // ProfileNewActivity with key "Feedback".
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")){
            txtFeedback.setVisibility(View.GONE);
            txtFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start profile view
                    Intent i = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                    i.putExtra("profile_key", "Feedback");
                    startActivity(i);
                }
            });
        }else{
            txtFeedback.setVisibility(View.VISIBLE);
            txtFeedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start profile view
                    Intent i = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                    i.putExtra("profile_key", "Feedback");
                    startActivity(i);
                }
            });
        }

        txtUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start profile view
                Intent i = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                // ProfileNewActivity gets the screen to show as profile_key: "Feedback", "User
                // Profile" or "Change Password".
                i.putExtra("profile_key", "User Profile");
                startActivity(i);
            }
        });
        // For feature clients the change-password row is hidden and gets no click listener.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")){
            txtChangePassword.setVisibility(View.GONE);
        }else{
            txtChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // start profile view
                    Intent i = new Intent((AppCompatActivity) getActivity(), ProfileNewActivity.class);
                    i.putExtra("profile_key", "Change Password");
                    startActivity(i);
                }
            });
        }
        // Brand properties are loaded before branding is applied, since applyBranding reads the
        // field set here.
        initBrandPropertiesObject();
        applyBranding(v);

        return v;
    }

    private void initBrandPropertiesObject() {
        // Properties are looked up by the fully qualified class name; a null result falls back to
        // a new default object, so the field is never null afterwards.
        mzProfileListBrandProperties = (MZProfileListBrandProperties) ChannelConnectActivity.getInstance().brandManager.getBrandingProperties("com.selvimex.domain.branding.MZProfileListBrandProperties");
        if (mzProfileListBrandProperties == null)
            mzProfileListBrandProperties = new MZProfileListBrandProperties();
    }


    public void applyBranding(View v) {
        if(mzProfileListBrandProperties!=null){
            // The colour string goes through Color.parseColor, e.g. "#FF0000"; an unparseable
            // value throws IllegalArgumentException.
            if(mzProfileListBrandProperties.getLabelFontColor() != null){
                txtUserProfile.setTextColor(Color.parseColor(mzProfileListBrandProperties.getLabelFontColor()));
                txtFeedback.setTextColor(Color.parseColor(mzProfileListBrandProperties.getLabelFontColor()));
                txtChangePassword.setTextColor(Color.parseColor(mzProfileListBrandProperties.getLabelFontColor()));
            }
            // The size string is parsed as a float, e.g. "16" gives 16sp through
            // setTextSize(float); a non-numeric value throws NumberFormatException.
            if (mzProfileListBrandProperties.getLabelFontSize() != null) {
                txtUserProfile.setTextSize(Float.parseFloat(mzProfileListBrandProperties.getLabelFontSize()));
                txtFeedback.setTextSize(Float.parseFloat(mzProfileListBrandProperties.getLabelFontSize()));
                txtChangePassword.setTextSize(Float.parseFloat(mzProfileListBrandProperties.getLabelFontSize()));
            }
        }
    }


    private void setScreenName() {
        // The activity title is left unchanged when no localized Profile label exists.
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Profile))!=null)
            getActivity().setTitle(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity)getActivity()).getResources().getString(R.string.Label_Profile))
                    );
    }

    /**
     * Each label is replaced only when a localized value exists; the feedback label keeps its
     * layout text.
     */
    private void displayLocaleLabels() {
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Change_Password))!= null)
            txtChangePassword.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity)getActivity()).getResources().getString(R.string.Label_Change_Password)));
        if(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_UserProfile))!=null)
            txtUserProfile.setText(LocalizationHelper.getInstance().getLabelDisplayValue(((AppCompatActivity)getActivity()).getResources().getString(R.string.Label_UserProfile)));
    }
}
