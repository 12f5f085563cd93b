/*
 * Singleton that runs user logout. A doLogout call starts a LogoutTask with this object as its
 * callback, and onDoLogoutService checks the response meta status. On SUCCESS it clears
 * preferences, session state, cached tables, the calendar table and GPS tracking, then routes the
 * activity to the login fragment. Otherwise it shows the app messages in a dialog. An optional
 * caller listener is kept in a shared field and is called with a null response once navigation is
 * done. All work goes through the current ChannelConnectActivity instance.
 */
package com.selvimex.channelconnect.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.gpstracker.GPSTrackerService;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.appproperties.AppPropertiesHolder;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.calendar.ServiceCalendarDataSource;
import com.selvimex.channelconnect.fragment.HomeFragment;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.dywidgets.MetaCatalogDataSource;
import com.selvimex.logouttask.LogoutTask;
import com.selvimex.logouttask.LogoutTaskListener;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.pushnotification.ServerDeRegistration;
import com.selvimex.pushnotification.ServerDeRegistrationListener;

/**
 * This class handles the logout of the user
 * singleton class
 */
public class DoLogOut implements LogoutTaskListener, ServerDeRegistrationListener {
    /**
     * Shared by every call on the singleton, so a second doLogout before the first response
     * replaces the earlier caller's listener.
     */
    LogoutTaskListener listener = null;
    private static DoLogOut ourInstance = new DoLogOut();
    /**
     * When true at logout success, user data is cleared an extra time, and the flag is reset to
     * false.
     */
    public boolean isTryAgainPressed = false;
    public static DoLogOut getInstance() {
        return ourInstance;
    }

    private DoLogOut() {
    }
    /**
     * Sends an empty Bundle, so the sign-out carries no extra parameters from here; an exception
     * while starting is only printed.
     */
    public void doLogout(LogoutTaskListener listener){
        try {
            Bundle params = new Bundle();
            this.listener = listener;
            LogoutTask logout = new LogoutTask(this);
            logout.onDoSignout(ChannelConnectActivity.getInstance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the listener, so a listener kept from an earlier call is not notified for this
     * logout.
     */
    public void doLogout(){
        try {
            Bundle params = new Bundle();
            this.listener = null;
            LogoutTask logout = new LogoutTask(this);
            logout.onDoSignout(ChannelConnectActivity.getInstance(), params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDoLogoutService(MizeResponse mizeResponse) {
        boolean isLogout = false;

        // A null response only logs: nothing is cleared and the listener is not called.
        if(mizeResponse != null) {

            ResponseMeta meta = mizeResponse.getMeta();

            // A null meta skips both branches, so the session stays intact and only the log line
            // runs.
            if (meta != null) {
                // The status is compared ignoring case, so "success" or "Success" also counts as a
                // logout.
                if (meta.getStatus().equalsIgnoreCase("SUCCESS")) {
                    isLogout = true;
                    // Runs before the flags below are reset, so any listener it notifies is called
                    // before the filter and hint preferences and the global filter model are
                    // cleared.
                    handleLogoutSuccess();
                    CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "ISPRODUCTFILTERDATASAVED", false);
                    CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "ISKNOWLEDGECENTERHINTSHOWN", false);
                    //Remove the stored data of global filter model
                    GlobalFilterDetails.getInstance().setGlobalFilterModel(null);
                    // The in-memory model is dropped first, then the saved copy is overwritten
                    // with an empty string.
                    CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "GLOBAL_FILTER_MODEL", "");
                } else {
                    handleFailureData(meta);
                }
            }
            Log.d(DoLogOut.class + "", " isLogout:" + isLogout);
        }else{
            Log.d(DoLogOut.class+"","mizeResponse is null on the process of logout please check net connecction");
        }
    }

    /**
     * If the service returns success then service
     * response status and reset property to default
     * and saves whether the logged in value to false
     */
    private void handleLogoutSuccess(){
        try{

            // These three checks run before role preferences and session info are nulled further
            // down.
            if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION") &&
                    AccessControlManager.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null,null)
                    && CommonUtilities.getInstance().isAlertsEnabled(ChannelConnectActivity.getInstance())) {
                // The stored token is read into the shared field, then sent with the device UID
                // and the platform string "android" for de-registration.
                PushNotificationHandler.getInstance().GCMRegisteredID = PushNotificationHandler.getInstance().getGCMRegisteredID(ChannelConnectActivity.getInstance());
                // server de registration code
                new ServerDeRegistration(this).deRegisterTokenWithServer(ChannelConnectActivity.getInstance(), PushNotificationHandler.getInstance().GCMRegisteredID, CommonUtilities.getDeviceUID(ChannelConnectActivity.getInstance()), "android");
                // The count is held as a string, so it is reset to "0" rather than to a number.
                PushNotificationHandler.getInstance().notificationsCount = "0";
            }

            AppPropertiesHolder.getInstance().setAppProperties(null);
            // Extra clear, only after a retry; the flag is reset so the next logout skips it.
            if (isTryAgainPressed) {
                CommonUtilities.getInstance().clearUserData(ChannelConnectActivity.getInstance());
                isTryAgainPressed = false;
            }
            LocalizationHelper.getInstance().clearTables();
            MetaCatalogDataSource.getInstance(ChannelConnectActivity.getInstance()).clearTables();
            ChannelConnectActivity.getInstance().invalidateOptionsMenu();

            // Marks the user logged out in preferences, drops the in-memory role and session data,
            // then clears user data.
            CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(), "LOGGEDIN", false);
            AccessControlManager.rolePreferences = null;
            CommonUtilities.userSessionInfo = null;
            CommonUtilities.hasLoggedInValue = false;
            CommonUtilities.getInstance().clearUserData(ChannelConnectActivity.getInstance());
            // GPS shutdown and calendar cleanup have their own catch, so a failure here does not
            // skip the navigation below.
            try {
                if(CommonUtilities.getInstance().isMyServiceRunning(ChannelConnectActivity.getInstance(), GPSTrackerService.class)){
                    GPSHandler.getInstance().stopGPSTracker(ChannelConnectActivity.getInstance());
                }
                // The table is opened, cleared and closed in that order on a fresh data source.
                ServiceCalendarDataSource dataSource = new ServiceCalendarDataSource(ChannelConnectActivity.getInstance());
                dataSource.open();
                dataSource.clearTable();
                dataSource.close();
            } catch (Exception e){
                e.printStackTrace();
            }
            // With this feature, the home fragment is first shown in content_frame and then login
            // is opened; otherwise login is opened directly.
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_KC_LOCATOR_WITHOUT_LOGIN")){
                try {
                    Fragment fragment;
                    NavigationHandler navigationHandler = NavigationHandler.getInstance();
                    // Uses the activity's home fragment when no HomeFragment instance exists or a
                    // custom home is set; otherwise it reuses the existing HomeFragment.
                    if (HomeFragment.getInstance() == null || ChannelConnectActivity.getInstance().isCustomHome) {
                        fragment = ChannelConnectActivity.getInstance().getHomeFragment();
                    } else {
                        fragment = HomeFragment.getInstance();
                    }
                    FragmentTransaction transaction = ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction();
                    navigationHandler.navigateToFragment(R.id.content_frame, ChannelConnectActivity.getInstance().getSupportFragmentManager(), transaction, fragment);

                    // A fresh transaction is begun for the refresh rather than reusing the one
                    // passed above.
                    NavigationHandler.getInstance().refreshFragment(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                            ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction(), fragment);
                    ChannelConnectActivity.getInstance().disablePageViewer();
                    ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getLoginFragment());
                    if (listener != null) {
                        // The listener always gets null here, not the service response that
                        // triggered the logout.
                        listener.onDoLogoutService(null);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getLoginFragment());
                if (listener != null) {
                    listener.onDoLogoutService(null);
                }
            }
        }catch (Exception e){
            Log.e(ChannelConnectActivity.class + "", e.toString() + "");
            if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
                try {
                    NavigationHandler navigationHandler = NavigationHandler.getInstance();
                    FragmentTransaction transaction = ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction();
                    navigationHandler.navigateToFragment(R.id.content_frame, ChannelConnectActivity.getInstance().getSupportFragmentManager(), transaction, ChannelConnectActivity.getInstance().getHomeFragment(), true);
                    NavigationHandler.getInstance().refreshFragment(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                            ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction(), ChannelConnectActivity.getInstance().getHomeFragment(), true);
                } catch (Exception ee){
                    ee.printStackTrace();
                }
            } else {
                ChannelConnectActivity.getInstance().moveToFragment(ChannelConnectActivity.getInstance().getLoginFragment());
                if (listener != null) {
                    listener.onDoLogoutService(null);
                }
            }
        }
    }


    /**
     * @param meta
     * Displays an alert message with application
     * message from service response.
     */
    public void handleFailureData(ResponseMeta meta) {
        try {
            if (meta != null) {
                if (meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                    String msg = "";
                    for (int i = 0; i < meta.getAppMessages().size(); i++) {
                        msg += meta.getAppMessages().get(i).getShortDesc() + "\n";
                    }
                    CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), null, ChannelConnectActivity.getInstance().getString(R.string.SUPPORT_INFO), msg, ChannelConnectActivity.getInstance().getString(R.string.SUPPORT_OK));
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onServerDeRegistrationStarted() {

    }

    /**
     * Clears user data again once de-registration completes, whatever the response holds.
     */
    @Override
    public void onServerDeRegistrationCompleted(MizeResponse mizeResponse) {
        CommonUtilities.getInstance().clearUserData(ChannelConnectActivity.getInstance());
    }

    @Override
    public void onServerDeRegistrationInProgress() {

    }
}
