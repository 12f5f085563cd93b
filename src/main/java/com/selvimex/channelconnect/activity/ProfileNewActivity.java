/*
 * Hosts one profile-related screen chosen by the profile_key extra, loading the matching fragment
 * from ChannelConnectActivity into content_frame_new_profile through NavigationHandler. onCreate
 * records the instance in a static field and applies the theme. It then builds a custom action bar
 * whose back arrow hides the keyboard before finishing. For one client feature, back handling can
 * keep the screen open so the user profile fragment shows its name validation instead.
 */
package com.selvimex.channelconnect.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.fragment.UserProfileFragment;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

/**
 * Activity for displaying all Profile Details options - This is jus a container class, actual work is done in the fragments
 * Like User profile fragment, About fragment
 */
public class ProfileNewActivity extends AppCompatActivity implements Constants{

    /**
     * Holds the most recently created instance. It is static, so it is cleared when that
     * instance is destroyed.
     */
    private static ProfileNewActivity activityinstance;
    /**
     * Shared views of the custom action bar; onDestroy clears them only when the activity being
     * destroyed is still the recorded instance.
     */
    public static TextView text_actionbar_title,text_back_arrow_img;
    public static ActionBar actionBar;

    /**
     * Returns null before the first onCreate and after the recorded instance has been destroyed.
     */
    public static ProfileNewActivity getInstance() {
        return activityinstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first so that getInstance already returns this activity for the rest of onCreate,
        // including the moveToFragment calls below.
        activityinstance = this;
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView for the layout to inflate with it.
        setAppTheme();
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        setContentView(R.layout.activity_profile_new);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ccmize.ttf");
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        final LayoutInflater inflator = LayoutInflater.from(this);
        final View customNavigationBar = inflator.inflate(R.layout.profile_actionbar_custom, null);

        text_actionbar_title = (TextView) customNavigationBar.findViewById(R.id.text_new_reg_actionbar_title);
        text_actionbar_title.setTypeface(null, Typeface.BOLD);


        text_back_arrow_img = (TextView) customNavigationBar.findViewById(R.id.text_registration_cross2_Image);
        text_back_arrow_img.setText(R.string.arrow_left8);
        text_back_arrow_img.setTypeface(typeFace);

        CXBranding.getInstance().setActionBarTitleColor(this,text_actionbar_title);
        CXBranding.getInstance().setActionBarBackArrowColor(this,text_back_arrow_img);
        CXBranding.getInstance().setActionBarColor(this,customNavigationBar);
        actionBar.setCustomView(customNavigationBar);
        actionBar.setDisplayShowCustomEnabled(true);
        text_back_arrow_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing so that it is not left open over the
                // previous screen.
                Context context = ProfileNewActivity.this;
                InputMethodManager inputManager = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(ProfileNewActivity.text_back_arrow_img.getWindowToken(), 0);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }
        });


        // Compared case-insensitively against fixed labels; the labels are distinct, so at most
        // one fragment is loaded, and an unmatched key leaves the content frame empty.
        String itemSel = getIntent().getStringExtra("profile_key");
        if (itemSel.equalsIgnoreCase("Change Password")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getChangePasswordFragment());
        } else if (itemSel.equalsIgnoreCase("Feedback")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getUserFeedbackFragment());
        } else if (itemSel.equalsIgnoreCase("User Profile")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getUserProfileFragment());
        }

        if (itemSel.equalsIgnoreCase("Help")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getHelpFragment());
        } else if (itemSel.equalsIgnoreCase("Contact Us")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getContactUsFragment());
        } else if (itemSel.equalsIgnoreCase("About")) {
            getInstance().moveToFragment(ChannelConnectActivity.getInstance().getAboutFragment());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(AccessControlManager.getInstance().isFeatureIncluded(this,"FEATURE_FORCE_ENABLE_PORTRAIT")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced activityinstance; only the instance still
        // recorded clears the statics, so a late onDestroy cannot wipe the newer screen's
        // references.
        if (activityinstance == this) {
            activityinstance = null;
            text_actionbar_title = null;
            text_back_arrow_img = null;
            actionBar = null;
        }
    }

    private void setAppTheme(){
        CXBranding.getInstance().setAppTheme(this,R.style.BlueActionBarTheme2);
    }

    /**
     * Delegates the fragment swap to NavigationHandler with a fresh transaction; any exception is
     * printed and the screen keeps its current content.
     */
    public void moveToFragment(Fragment fragment){
        try {
            NavigationHandler navHandler = NavigationHandler.getInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            navHandler.navigateToFragment(R.id.content_frame_new_profile, getSupportFragmentManager(), transaction, fragment);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // With this client feature, back is blocked while getIntenalNameForApp returns an empty
        // name. If the user profile fragment is attached under its class-name tag and has its
        // validation view, that fragment shows the validation message; otherwise back does
        // nothing. Once a name is set, or when the feature is absent, the screen finishes.
        if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_AGCO_CLIENT")){
            if(CommonUtilities.getInstance().getIntenalNameForApp(this).isEmpty()){
                UserProfileFragment userProfileFragment =(UserProfileFragment) getSupportFragmentManager().findFragmentByTag(UserProfileFragment.class.getName());
                if(userProfileFragment!=null && userProfileFragment.txtNameValidation!=null)
                {
                    userProfileFragment.displayUserNameValidation();
                }
            }else{
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

            }
        }else{
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

    }
}
