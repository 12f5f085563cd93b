package com.selvimex.channelconnect.fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.webview.WebViewActivity;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.calendar.CalendarActivity;
import com.selvimex.channelconnect.products.ProductInformationActivity;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.common.NavMenu;
import com.selvimex.iot.common.IOTSpecs;
import com.selvimex.knowledgecenter.common.KnowledgeCenterSpecs;
import com.selvimex.livesupport.activity.LiveSupportActivity;
import com.selvimex.locator.common.LocatorSpecs;
import com.selvimex.myproducts.common.MyProductsSpecs;
import com.selvimex.parts.PartsSpecs;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.productinformation.activity.ProductInformationSearchActivity;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.schematics.common.SchematicsSpecs;
import com.selvimex.service.ServiceSpecs;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.support.common.SupportSpecs;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Home screen fragment that turns a tapped grid tile into the matching block. Most blocks are
 * opened by setting up a module's specs into R.id.content_frame of ChannelConnectActivity,
 * committing, and marking the drawer item selected. Blocks that need meta data are opened only
 * after their downloads finish.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener, ServerRegistrationListener,
        PushNotificationConstants, Constants, Access_Control_Key_Constants, NotificationsCountTaskListener,
	    AdapterView.OnItemClickListener{
    
    /**
     * Shared singleton that every directly opened block uses to commit and run the pending
     * fragment transaction.
     */
    public final NavigationHandler navigationHandler = NavigationHandler.getInstance();
    
    private Bundle bundle;

    /**
     * Keyed by grid position. Each list holds the item source at index 0 and the item name at
     * index 1. navigateTosmartBlock casts both to String, so they must be strings, and a position
     * with no entry makes it throw.
     */
    public LinkedHashMap<Integer, List> gridItemsMap;

    /**
     * Opens the block for a tapped home grid tile. position selects the entry in gridItemsMap,
     * whose list holds the item source at index 0 and the item name at index 1. Blocks that need
     * meta data show the progress dialog and are opened by moveToSB after their downloads report
     * nothing waiting. The other blocks are opened directly. The id argument is not used.
     */
    private void navigateTosmartBlock(final View view, final int position, long id) {
        // Runs on every tap, including taps on tags the switch ignores.
        MainActivity.getMainActivityInstance().disableInspectionMenuOptions();
        NavMenu navMenu = new NavMenu();
        // These casts require String values at indexes 0 and 1. Later reads of the same values go
        // through toString().
        navMenu.setItemName((String) gridItemsMap.get(position).get(1));
        navMenu.setItemSrc((String) gridItemsMap.get(position).get(0));
        // This is set before any block is opened, including the blocks opened later from the
        // result receiver.
        CDBOfflineDataHolder.getInstance().setSelectedSBObj(navMenu);

        // Service and Parts Order blocks keep the previously selected menu item name
        if (!(gridItemsMap.get(position).get(1).toString()).equalsIgnoreCase("Service")
                && !(gridItemsMap.get(position).get(1).toString()).equalsIgnoreCase("PartsOrder")) {
            // Must run before the switch. The knowledge-center blocks pass mSelectedItemName as
            // "item_name", and every setSelectedItem call below passes it on, either through
            // getLocaleString or directly.
            NavigationMenuHelper.mSelectedItemName = gridItemsMap.get(position).get(1).toString();
        }
        // The fragment must be attached to an AppCompatActivity here, because getActivity()
        // returns null otherwise.
        final ProgressDialog progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(false);
        // The text is taken from ChannelConnectActivity's resources, not from this fragment's
        // context.
        progressDialog.setMessage((String) ChannelConnectActivity.getInstance().getResources()
                .getString(R.string.COMMON_TXT_LOADING_PLS_WAIT));

        // Not cancelable, so the user cannot leave while downloads run, and only onReceiveResult
        // dismisses it. Blocks opened directly never show it.
        progressDialog.setCancelable(false);
        // Opens the selected block once all pending meta downloads have finished
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                // Only a non-null bundle can change the message or close the dialog. The dialog is
                // not cancelable, so a zero-count result is the only way it is dismissed.
                if (resultData != null) {
                    if (resultData.containsKey("REQUEST_NAME")
                            && resultData.getString("REQUEST_NAME") != null) {
                        // Shows each request's name as it is reported and replaces the initial
                        // loading text. A null or absent name keeps the previous text.
                        progressDialog.setMessage((String) ("Downloading " + resultData
                                .getString("REQUEST_NAME") + "..."));
                    }
                    // Bundle.getInt returns 0 for a missing key, so a result without
                    // "waitingIntentCount" counts as all downloads finished. Any result that
                    // reports zero opens the block. SB_SERVICE and SB_SUPPORT_MAIN start two
                    // downloads on this one receiver, and the block opens on whichever result
                    // reports zero.
                    if (resultData.getInt("waitingIntentCount") == 0) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The tag is read again when the result arrives and uppercased the same
                        // way as for the switch. moveToSB gets the same key only if the view's tag
                        // has not changed in the meantime.
                        moveToSB(view.getTag().toString().toUpperCase(), position);
                    }
                }
            }
        };

        // Dispatch uses the view's tag uppercased, so every case label must be upper case. A view
        // with no tag throws a NullPointerException here. Tags that match no case do nothing
        // beyond the updates made above the switch.
        switch (view.getTag().toString().toUpperCase()) {
            // Opened from the receiver once the PRDREG meta download reports nothing waiting.
            case "SB_REGISTRATION":
                // This static flag is cleared on every registration tap, before the download
                // starts.
                ChannelConnectActivity.isFrmQV = false;
                progressDialog.show();
                CacheHandler.getInstance().downloadCompletePRDREG_Meta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            // SB_FORMS and the inspection cases call the same init with a fresh empty bundle. Only
            // the last argument differs: "SB_FORMS" versus "SB_INSPECTION".
            case "SB_FORMS": // forms
                Bundle inspectionBundle = new Bundle();
                InspectionSpecs.getInstance().initInspectionSpecs(null, ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, inspectionBundle, "SB_FORMS");
                // Commits a new transaction on the activity's support fragment manager and
                // executes pending ones before the drawer item is marked selected. Every directly
                // opened block below follows this order: init, commit, select.
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem("SB_FORMS",
                        LocalizationHelper.getInstance()
                                .getLocaleString(
                                        ChannelConnectActivity.getInstance().getString(
                                                R.string.LABEL_PDI),
                                        NavigationMenuHelper.mSelectedItemName));
                // Hidden after the forms screen is set up. The inspection cases hide it the same
                // way.
                ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
                break;
            case "SB_SUPPORT":
                // SB_PARTS_SUPPORT calls the same init with 1 instead of 0.
                SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        0);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance()
                                        .getString(R.string.LABEL_SUPPORT),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SUPPORT_MAIN":
                // The SUPPORT_WITH_META feature decides the path. With it, the block opens from
                // the receiver after the PRDSP and PRTSP meta downloads. Without it, the support
                // screen opens at once, the same way as SB_SUPPORT.
                if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "SUPPORT_WITH_META")) {
                    progressDialog.show();
                    CacheHandler.getInstance().downloadCompletePRDSPMeta(
                            ChannelConnectActivity.getInstance(), false, resultReceiver);
                    CacheHandler.getInstance().downloadCompletePRTSPMeta(
                            ChannelConnectActivity.getInstance(), false, resultReceiver);
                } else {
                    SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                            R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                            NavigationMenuHelper.getInstance().mLeftDrawerList,
                            0);
                    navigationHandler.commitAndExecutePendingTrans(
                            ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                            ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                    .beginTransaction());
                    NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT_MAIN",
                            LocalizationHelper.getInstance().getLocaleString(
                                    ChannelConnectActivity.getInstance()
                                            .getString(R.string.LABEL_SUPPORT_MAIN),
                                    NavigationMenuHelper.mSelectedItemName));
                }
                break;
            case "SB_SERVICE":
                // The service-order and service-quote meta downloads both report to the same
                // receiver.
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteSOMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                CacheHandler.getInstance().downloadCompleteSQMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_PLAN":
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteSRVCPLN_Meta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_WARRANTY":
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteClaimMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_ENHANCED_SCHEMATICS":
                SchematicsSpecs.getInstance().initSchematicsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_ENHANCED_SCHEMATICS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_enhancedSchematics),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_IOT":
                IOTSpecs.getInstance().initIOTSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                // Unlike the other blocks, this one selects the menu item with mSelectedItemName
                // itself rather than a localized label.
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_IOT",
                        NavigationMenuHelper.mSelectedItemName);
                break;
            case "SB_MY_PRODUCTS":
                MyProductsSpecs.getInstance().initMyProductsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_MY_PRODUCTS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Myproducts),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "CALENDAR":
                Intent intent = new Intent(ChannelConnectActivity.getInstance(),
                        CalendarActivity.class);
                ChannelConnectActivity.getInstance().startActivity(intent);
                break;
            case "SB_PRODUCT_INFORMATION":
                Intent searchInfoIntnet = new Intent(ChannelConnectActivity.getInstance(),
                        ProductInformationSearchActivity.class);
                // The search screen receives an empty block name and source, with
                // IS_FROM_PROD_INFO set to false.
                searchInfoIntnet.putExtra("CURRENT_SB_NAME", "");
                searchInfoIntnet.putExtra("CURRENT_SB_SRC", "");
                searchInfoIntnet.putExtra("IS_FROM_PROD_INFO", false);
                // Started from ChannelConnectActivity, so the result with request code 3456 goes
                // to that activity's onActivityResult, not to this fragment.
                ChannelConnectActivity.getInstance().startActivityForResult(searchInfoIntnet,
                        3456);

                break;
            case "SB_SERVICE_PLAN":
                ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(
                        ChannelConnectActivity.getInstance(), R.id.content_frame,
                        NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_PLAN",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Serviceplan),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_COMPAIGN":
                Intent intentCompaign = new Intent(ChannelConnectActivity.getInstance(),
                        WebViewActivity.class);
                String baseURL = CommonUtilities.getInstance().getBaseURL(
                        ChannelConnectActivity.getInstance());
                Bundle bundleCompaign = new Bundle();
                // ACCESS_URL is passed empty. BASE_URL carries the value from CommonUtilities.
                bundleCompaign.putString("ACCESS_URL", "");
                bundleCompaign.putString("BASE_URL", baseURL);
                bundleCompaign.putString("WEBVIEW_TITLE", "Compaign");

                intentCompaign.putExtras(bundleCompaign);
                // Uses the fragment's own startActivity, which needs the fragment attached. Most
                // other screens here are started from ChannelConnectActivity.
                startActivity(intentCompaign);
                break;
            case "SB_KNOWLEDGE_CENTER":
                // Every knowledge-center block from here to SB_INTERNAL_SERVICE_FLASHES follows
                // one pattern. It hides the login button and passes the tile's source as
                // "item_src" and the current mSelectedItemName as "item_name" to the same
                // KnowledgeCenterSpecs init. It then selects its own menu key and label. Apart
                // from that key and label, only the source in the bundle differs between these
                // blocks.
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle kcBundle = new Bundle();
                kcBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                kcBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, kcBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_KNOWLEDGE_CENTER",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_KNOWLEDGE_CENTER),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PRODUCT_SPECIFICATION_SHEETS":
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle psBundle = new Bundle();
                psBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                psBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, psBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PRODUCT_SPECIFICATION_SHEETS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_PRODUCT_SPECIFICATION_SHEETS),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SERVICE_FLASH":
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle flashBundle = new Bundle();
                flashBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                flashBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, flashBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_FLASH",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_SERVICE_FLASH),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_TECH_DATA_SHEET":
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle tDataSheetBundle = new Bundle();
                tDataSheetBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                tDataSheetBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, tDataSheetBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_TECH_DATA_SHEET",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_TECH_DATA_SHEET), NavigationMenuHelper
                                        .mSelectedItemName));

                break;
            case "SB_VIDEOS":// Videos
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle videosBundle = new Bundle();
                videosBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                videosBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, videosBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_VIDEOS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_VIDEOS), NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_USER_INTERFACE_INSTRUCTIONS":// User Interface Instructions
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle trainingBundle = new Bundle();
                trainingBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                trainingBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, trainingBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance()
                        .setSelectedItem(
                                "SB_USER_INTERFACE_INSTRUCTIONS",
                                LocalizationHelper.getInstance().getLocaleString(
                                        ChannelConnectActivity.getInstance().getString(R.string.KC_LABEL_USER_INTERFACE_INSTRUCTIONS),
                                        NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_TRAINING":// Training Sessions
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle trainingSessBundle = new Bundle();
                trainingSessBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                trainingSessBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, trainingSessBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_TRAINING",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_TRAINING), NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_SERVICE_TIPS":// Service Tips
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceTipsBundle = new Bundle();
                serviceTipsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                serviceTipsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceTipsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_TIPS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_TIPS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_SERVICE_NEWS":// Service News
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceNewsBundle = new Bundle();
                serviceNewsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                serviceNewsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceNewsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_NEWS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_NEWS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_SERVICE_MANUALS":// Service Manuals
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle serviceManualsBundle = new Bundle();
                serviceManualsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                serviceManualsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, serviceManualsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_MANUALS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_SERVICE_MANUALS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;
            case "SB_OWNER_GUIDE":// Owners Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle ownerGuidesBundle = new Bundle();
                ownerGuidesBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                ownerGuidesBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, ownerGuidesBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_OWNER_GUIDE",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_OWNER_GUIDE), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_ENERGY_GUIDES":// Energy Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle energyGuidemsBundle = new Bundle();
                energyGuidemsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                energyGuidemsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, energyGuidemsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_ENERGY_GUIDES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_ENERGY_GUIDES), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_WIRE_DIAGRAMS":// Wire Diagrams
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle wireDigramsBundle = new Bundle();
                wireDigramsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                wireDigramsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, wireDigramsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_WIRE_DIAGRAMS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_WIRE_DIAGRAMS), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_USER_INTERFACE_GUIDES":// User Interface Guides
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle interaceGuidemsBundle = new Bundle();
                interaceGuidemsBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                interaceGuidemsBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, interaceGuidemsBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_USER_INTERFACE_GUIDES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string
                                        .KC_LABEL_USER_INTERFACE_GUIDES), NavigationMenuHelper
                                        .mSelectedItemName));
                break;

            case "SB_INTERNAL_SERVICE_FLASHES":// Internal Service Flashes
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                Bundle interalServiceFlashesBundle = new Bundle();
                interalServiceFlashesBundle.putString("item_src", gridItemsMap.get(position).get(0).toString());
                interalServiceFlashesBundle.putString("item_name", NavigationMenuHelper.mSelectedItemName);
                KnowledgeCenterSpecs.getInstance().initKnowledgeCenterSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        interalServiceFlashesBundle);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_INTERNAL_SERVICE_FLASHES",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.KC_LABEL_INTERNAL_SERVICE_FLASHES),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_SERVICE_ORDER": // Service Order
                // Service order and service quote pass the tile's source (index 0) to
                // initServiceSpecs. The parts blocks pass the tile's name (index 1) instead.
                ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(0).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_ORDER",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_SERVICE_ORDER),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_SERVICE_QUOTE":// Service Quote
                ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(0).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_SERVICE_QUOTE",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_SERVICE_QUOTE),
                                NavigationMenuHelper.mSelectedItemName));
                break;

            case "SB_RETURNS":// returns
                progressDialog.show();
                CacheHandler.getInstance().downloadCompleteORMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            case "SB_LOCATOR":// Locator
                // Locator hides the login button, like the knowledge-center blocks.
                ChannelConnectActivity.button_login.setVisibility(View.GONE);
                LocatorSpecs.getInstance().initLocatorSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_LOCATOR",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.LABEL_LOCATOR),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_CATALOG":// Parts Catalog
                // Takes the item name at index 1, unlike the service blocks, which take the
                // source.
                PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(1).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS_CATALOG",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Parts_catalog),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS":// Parts
                PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        gridItemsMap.get(position).get(1).toString());
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(R.string.LABEL_PARTS),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_SUPPORT":// parts support
                SupportSpecs.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList,
                        1);
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_PARTS_SUPPORT",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.SUPPORT_LOCAL_LABEL_PARTS_SUPPORT),
                                NavigationMenuHelper.mSelectedItemName));
                break;
            case "SB_PARTS_ORDER":
                progressDialog.show();
                CacheHandler.getInstance().downloadCompletePOMeta(
                        ChannelConnectActivity.getInstance(), false, resultReceiver);
                break;
            // Both tags open the inspection screen with "SB_INSPECTION" and select the
            // SB_INSPECTION_MAIN menu item, so either tag highlights the same drawer entry.
            case "SB_INSPECTION_MAIN":// Inspection
            case "SB_INSPECTION":
                Bundle inspectionBundle1 = new Bundle();
                InspectionSpecs.getInstance().initInspectionSpecs(null, ChannelConnectActivity.getInstance(),
                        R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
                        NavigationMenuHelper.getInstance().mLeftDrawerList, inspectionBundle1, "SB_INSPECTION");
                navigationHandler.commitAndExecutePendingTrans(
                        ChannelConnectActivity.getInstance().getSupportFragmentManager(),
                        ChannelConnectActivity.getInstance().getSupportFragmentManager()
                                .beginTransaction());
                NavigationMenuHelper.getInstance().setSelectedItem(
                        "SB_INSPECTION_MAIN",
                        LocalizationHelper.getInstance().getLocaleString(
                                ChannelConnectActivity.getInstance().getString(
                                        R.string.Label_Inspection),
                                NavigationMenuHelper.mSelectedItemName));
                ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
                break;
            case "SB_LIVE_SUPPORT":
                // Started with the host activity from getActivity(), while the calendar and
                // products screens use ChannelConnectActivity.
                startActivity(new Intent((AppCompatActivity) getActivity(), LiveSupportActivity.class));
                break;

            case "SB_PRODUCTS":
                Intent prodIntent = new Intent(ChannelConnectActivity.getInstance(), ProductInformationActivity.class);
                ChannelConnectActivity.getInstance().startActivity(prodIntent);
                break;

            // These tags are recognized but open nothing. The updates above the switch still
            // apply.
            case "SB_SALES":
            case "SB_MARKETING":
                break;

            default:
                break;
        }
    }
}
