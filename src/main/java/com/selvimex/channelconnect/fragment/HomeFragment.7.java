package com.selvimex.channelconnect.fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.SmartBloxManager;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.SmartBlockHandler;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.common.AccessContoller;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.domain.MizeResponse;
import com.selvimex.partsorder.common.PartsOrderSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.pushnotification.ServerRegistration;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationrequest.NotificationEntityName;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTask;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements GCMRegistrationListener,
		ServerRegistrationListener, PushNotificationConstants, Constants,
		Access_Control_Key_Constants, NotificationsCountTaskListener, AdapterView.OnItemClickListener {

	public boolean IS_FROM_PUSH_NOTIFICATION;
	public LinkedHashMap<Integer, List> gridItemsMap;
	private Bundle bundle;
	long currentTimeStamp;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops icons added for other screens from staying in, or being repeated
		// in, the home menu.
		menu.clear();
		// A notification icon is added only when push notifications are enabled and retrievable,
		// and neither the all-smart-block nor the upgraded feature is on.
		if ((!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_PUSH_NOTIFICATION_IN_ALL_SB")) && (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_UPGRADED")) && (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity
				.getInstance(), "FEATURE_PUSH_NOTIFICATION") && (AccessControlManager
				.getInstance().isAccessAllowed(ChannelConnectActivity
						.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)))) {
			ChannelConnectActivity.getInstance().ShowNotificationIcon(
					inflater, menu);

		}

		ChannelConnectActivity.getInstance().showSearchAndLiveIconsInHome(
				inflater, menu);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_SHOW_UPDATE_APP_DIALOG")){
			ChannelConnectActivity.getInstance().retrieveAppDetails();
		}
		SharedPreferences sharedPreferences = HomeFragment.this.getActivity().getSharedPreferences("CrashPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		boolean isFromCrash = sharedPreferences.getBoolean("fromCrash", false);
		int currentVerCode = -1;
		int prevVerCode = sharedPreferences.getInt("appVersionCode", -1);
		try {
			// versionName is parsed as a number and truncated, so "3.7" gives 3 and only a change
			// in the whole part counts as a new version. If parsing throws, the value stays -1,
			// which matches the stored default of -1, so a first run with an unparseable name
			// triggers no refresh.
			currentVerCode = (int) Double.parseDouble(HomeFragment.this.getActivity().getPackageManager().getPackageInfo(((AppCompatActivity)HomeFragment.this.getActivity()).getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(isFromCrash || currentVerCode != prevVerCode) {
			// The flags are reset and committed before the network check, so an offline resume
			// uses up the crash or version change without refreshing the cache.
			editor.putBoolean("fromCrash", false);
			editor.putInt("appVersionCode", currentVerCode);
			editor.commit();
			if (ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
				if(isFromCrash) {
					ChannelConnectActivity.getInstance().updateCompleteAppCache(ChannelConnectActivity.getInstance().getResources().getString(R.string.msg_loading));
				} else {
					ChannelConnectActivity.getInstance().updateCompleteAppCache();
				}
			}
		}
		if (ChannelConnectActivity.getInstance().getSupportActionBar() != null)
			ChannelConnectActivity.getInstance().getSupportActionBar().show();
		NavigationMenuHelper.getInstance().mDrawerLayout.closeDrawers();
		CXBranding.getInstance().setScreenDataJson(ChannelConnectActivity.getInstance().getScreenDataJson());
		if (NavigationMenuHelper.mFloatingMenuAdapter != null)
			NavigationMenuHelper.mFloatingMenuAdapter.notifyDataSetChanged();
		// Only technicians get the calendar icon. Without a cloud config it defaults to visible,
		// and every other group hides it.
		if(CommonUtilities.getInstance()
				.getGroupName(ChannelConnectActivity.getInstance(),
						"SERVICE_ORDER")
				.equalsIgnoreCase("technician") && ChannelConnectActivity.getInstance().bottom_bar_calendar_icon!= null ){
			if(CXBranding.getInstance().getCxCloudConfigSource()!=null)
			{
			  if(CXBranding.getInstance().getCxCloudConfigSource().isHasCalenderIcon())
				  ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.VISIBLE);
			  else
				  ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.GONE);
		    }
		    else
		     ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.VISIBLE);
		}else{
			ChannelConnectActivity.getInstance().bottom_bar_calendar_icon.setVisibility(View.GONE);
		}

		// When no item is selected, or the user came back from a smart block, the title and
		// selection are deliberately left as they are.
		if (NavigationMenuHelper.getInstance().mSelectedItemName == null || (CommonUtilities.getInstance().isRedirectedFromSB)) {

		} else {
			if ((CXBranding.getInstance().getCxCloudConfigSource() != null
					&& CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null
					&& CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle() != null)) {
				ChannelConnectActivity.getInstance().setTitle(CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle());
				NavigationMenuHelper.getInstance().mSelectedItemName = CXBranding.getInstance().getCxCloudConfigSource().getBranding().getNavBarTitle();
			} else {
				ChannelConnectActivity.getInstance().setTitle(ChannelConnectActivity.getInstance().getResources().getString(R.string.app_name));
				NavigationMenuHelper.getInstance().mSelectedItemName = ChannelConnectActivity.getInstance().getResources()
						.getString(R.string.app_name);
				if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_HP_CLIENT")) {
					// Only the title is overridden here. mSelectedItemName keeps the app name.
					ChannelConnectActivity.getInstance().setTitle("My Work");
				}
			}
			SmartBloxManager.getInstance().setSelectedSmartBloxSrc("HOUSE");
		}
		NavigationMenuHelper.getInstance().unInitializeInspectionofflineData();
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
			ChannelConnectActivity.getInstance().getSupportActionBar().getCustomView().findViewById(R.id.iv_app_icon).setVisibility(View.GONE);
		}
		// 0 = drawer unlocked
		ChannelConnectActivity.getInstance().setDrawerLockMode(NavigationMenuHelper.getInstance().mDrawerLayout,0,NavigationMenuHelper.getInstance().dl);
		if (!AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_AGCO_CLIENT")) {
			if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION") && AccessControlManager
					.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null)) {
				if (ChannelConnectActivity.getInstance().notificationData != null) {
                    if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_UPGRADED")) {
                        // Under the upgraded feature, other users skip this step, and
                        // notificationData is left set for a later resume.
                        if (isTechnician() || Utils.getInstance().isAClient("bluestar"))
                            handlePushNotification();
                    } else
                        handlePushNotification();
				}
				// The unread count is requested only when alerts are enabled and the device is
				// online. The result comes back through this fragment's listener callback.
				if (CommonUtilities.getInstance().isAlertsEnabled(ChannelConnectActivity.getInstance()) && ConnectionManager
						.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
					NotificationEntityName notificationEntityName = new NotificationEntityName();
					notificationEntityName.setEntityName(CommonUtilities.getInstance().getPropertyValueFromProperties(ChannelConnectActivity.getInstance(),
							"entity_names.properties", "NotificationWQResultsCount"));
					NotificationsCountTask notificationsCountTask =
							new NotificationsCountTask(this);
					notificationsCountTask.getNotificationsCount(ChannelConnectActivity.getInstance(), null,
							notificationEntityName);
				}
			}
		}
		if (ChannelConnectActivity.getInstance().shareIntentData != null) {
			ChannelConnectActivity.getInstance().checkForShareFeature(ChannelConnectActivity.getInstance().shareIntentData);
		}

		// Only show the dashboard if the last resume was more than 2 seconds ago
		if (isTechnician() && AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "SHOW_TECH_DASHBOARD")) {
			if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
				if (CXBranding.getInstance().getCxCloudConfigSource().isHasTechDashBoard() && System.currentTimeMillis() - currentTimeStamp > 2000) {
					showTechnicianDashboard();
				}
			} else {
				if (System.currentTimeMillis() - currentTimeStamp > 2000) {
					showTechnicianDashboard();
				}
			}


		}
		if (bundle != null) {
			try {
				if (bundle.containsKey("IS_FROM_WITHOUT_LOGIN_CART") && bundle.getBoolean("IS_FROM_WITHOUT_LOGIN_CART")) {
					// Only the three cart values are copied into a fresh bundle passed to the
					// parts order screen.
					Bundle parts_bundle = new Bundle();
					boolean fromCart = bundle.getBoolean("FROM_CART");
					String pickListJson = bundle.getString("PICK_LIST_JSON");
					boolean isFromWithoutLoginCart = bundle.getBoolean("IS_FROM_WITHOUT_LOGIN_CART");
					parts_bundle.putBoolean("FROM_CART", fromCart);
					parts_bundle.putString("PICK_LIST_JSON", pickListJson);
					parts_bundle.putBoolean("IS_FROM_WITHOUT_LOGIN_CART", isFromWithoutLoginCart);
					clearCartItemsFromDB();
					PartsOrderSpecs.getInstance().initPartsOrderSpecs(ChannelConnectActivity
							.getInstance(), R.id.content_frame,
							NavigationMenuHelper.getInstance().mDrawerLayout, NavigationMenuHelper.getInstance().mLeftDrawerList, parts_bundle);
					NavigationHandler.getInstance().commitAndExecutePendingTrans(
							ChannelConnectActivity
									.getInstance()
									.getSupportFragmentManager(),
							ChannelConnectActivity
									.getInstance()
									.getSupportFragmentManager()
									.beginTransaction());
					NavigationMenuHelper.getInstance().setSelectedItem(
							"SB_PARTS_ORDER", "Parts Order");
					clearCartBundle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (CXBranding.getInstance().getCxCloudConfigSource() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding().getActionBarChanges() !=null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding()
				.getActionBarChanges().getActionBarBackArrow()
				!= null
				&& CXBranding.getInstance().getCxCloudConfigSource().getBranding()
				.getActionBarChanges()
				.getActionBarBackArrow().
						getFontColor()
				!= null) {
			// The font colour must be a string Color.parseColor accepts, such as "#RRGGBB".
			// Anything else throws here, because this call is not inside a try block.
			ChannelConnectActivity.getInstance().drawerArrowDrawable.setStrokeColor(Color.parseColor(CXBranding.getInstance().getCxCloudConfigSource().getBranding()
					.getActionBarChanges()
					.getActionBarBackArrow().
							getFontColor()));
		} else {
			ChannelConnectActivity.getInstance().drawerArrowDrawable.setStrokeColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.menuIconColor));
		}
		// This is stamped after the dashboard check, so the check compares against the previous
		// resume. On the first resume the field is 0 and the dashboard shows. Resumes at 10000 ms
		// and then 11500 ms differ by 1500, which is not over 2000, so the second one is skipped.
		currentTimeStamp = System.currentTimeMillis();

		ChannelConnectActivity.getInstance().showOrHideRightNavMenu();
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_HP_CLIENT")) {
			ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.VISIBLE);
		} else {
			ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.GONE);
		}
	}

	private void handlePushNotification() {
		SharedPreferences appSharedPrefs = ChannelConnectActivity.getInstance().getApplicationContext()
				.getSharedPreferences("NOTIFICATION_SHARED", Context.MODE_PRIVATE);
		SmartBlockHandler smartBlockHandler = new SmartBlockHandler(ChannelConnectActivity.getInstance());

		smartBlockHandler.openRecordWithOutInbox(ChannelConnectActivity.getInstance().notificationData);
		// Clearing the pending data after opening the record stops the next resume from opening it
		// again.
		ChannelConnectActivity.getInstance().notificationData = null;
		SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
		IS_FROM_PUSH_NOTIFICATION = true;
		// The stored push flag is reset, while the field above records that this fragment handled
		// a push.
		prefsEditor.putBoolean("IS_FROM_PUSH",
				false);
		prefsEditor.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		// This undoes the onResume change, so the app icon and schedule row appear only while this
		// fragment is resumed.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_TRIMBLE_CLIENT")) {
			ChannelConnectActivity.getInstance().getSupportActionBar().getCustomView().findViewById(R.id.iv_app_icon).setVisibility(View.VISIBLE);
		}
		ChannelConnectActivity.getInstance().ll_schedule.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public LinkedHashMap<Integer, List> loadHomeGridItemsfromAsstes(JSONObject jsonObject) {
		// The map is replaced on every call, so earlier results are never merged in.
		gridItemsMap = new LinkedHashMap();
		if (jsonObject != null) {
			try {

				JSONArray smart_blocksArray = null;
				if (jsonObject.has("SmartBlox")) {
					smart_blocksArray = ((JSONArray) jsonObject.get("SmartBlox"));
				} else {
					// If neither "SmartBlox" nor "homeSmartBlock" exists, get throws. The catch
					// below then leaves the map empty.
					smart_blocksArray = (JSONArray) jsonObject.get("homeSmartBlock");
				}
				if (smart_blocksArray != null && smart_blocksArray.length() > 0) {

					// Keys count only the accepted blocks, not the array index, so the map keys
					// stay contiguous from 0 even when entries are filtered out. Three blocks with
					// the middle one rejected give keys 0 and 1.
					int gridPositionIndex = 0;
					for (int i = 0; i < smart_blocksArray.length(); i++) {
						JSONObject smartBlockObject = smart_blocksArray.getJSONObject(i);
						String itemNum = null;
						String itemOffLine = null;
						if (smartBlockObject.has("itemPos")) {
							itemNum = (String) smartBlockObject.get("itemPos");
						}
						if (smartBlockObject.has("isOffline")) {
							// "isOffline" takes precedence over "offline". Either value, and
							// itemPos, may stay null in the stored list.
							itemOffLine = (String) smartBlockObject.get("isOffline");
						} else if (smartBlockObject.has("offline")) {
							itemOffLine = (String) smartBlockObject.get("offline");
						}
						String itemName = (String) smartBlockObject.get("itemName");

						String itemSrc = (String) smartBlockObject.get("itemSrc");
						if (AccessContoller.getInstance().checkACL(ChannelConnectActivity.getInstance(), itemSrc)) {
							if (itemSrc.equalsIgnoreCase("SB_ALL_DOCUMENTATION") || itemSrc.equalsIgnoreCase("SB_ENERGY_GUIDES")
									|| itemSrc.equalsIgnoreCase("SB_INTERNAL_SERVICE_FLASHES")
									|| itemSrc.equalsIgnoreCase("SB_OWNER_GUIDE")
									|| itemSrc.equalsIgnoreCase("SB_PRODUCT_SPECIFICATION_SHEETS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_FLASH")
									|| itemSrc.equalsIgnoreCase("SB_TECH_DATA_SHEET")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_NEWS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_TIPS")
									|| itemSrc.equalsIgnoreCase("SB_TRAINING")
									|| itemSrc.equalsIgnoreCase("SB_USER_INTERFACE_GUIDES")
									|| itemSrc.equalsIgnoreCase("SB_USER_INTERFACE_INSTRUCTIONS")
									|| itemSrc.equalsIgnoreCase("SB_WIRE_DIAGRAMS")
									|| itemSrc.equalsIgnoreCase("SB_SERVICE_MANUALS")
									|| itemSrc.equalsIgnoreCase("SB_VIDEOS")) {
								// Documentation blocks are only shown for this client
								if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(),
										"FEATURE_ELECTROLUX_CLIENT")) {
									// Each entry holds, in order: source, localized label,
									// position and offline flag. Readers of the map depend on this
									// order.
									gridItemsMap.put(gridPositionIndex, Arrays.asList(new String[]{itemSrc, getLocalizedString(itemName), itemNum, itemOffLine}));
									gridPositionIndex ++;
								}
							} else {
								gridItemsMap.put(gridPositionIndex, Arrays.asList(new String[]{itemSrc, getLocalizedString(itemName), itemNum, itemOffLine}));
								gridPositionIndex ++;
							}
						}
					}
				}

			} catch (Exception e) {
                e.printStackTrace();
			}
		}
		// With FEATURE_OVERVIEW the freshly built map is not handed to setAclList. The global
		// search list is rebuilt instead.
		if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_OVERVIEW")) {
			CouchDBUpdate.getInstance().makeGlobalSearchSBList(ChannelConnectActivity.getInstance());
		} else {
			CDBOfflineDataHolder.getInstance().setAclList(gridItemsMap);
		}
		return gridItemsMap;
	}

	private String getLocalizedString(String srcString) {
		// Only these three names are localized, matched case-insensitively. Any other name is
		// returned unchanged.
		if (srcString.equalsIgnoreCase("REGISTRATION")) {
			srcString = LocalizationHelper.getInstance()
					.getLocaleString(ChannelConnectActivity.getInstance()
							.getString(R.string.LABEL_REGISTRATION), srcString);
		} else if (srcString
				.equalsIgnoreCase("Service Order")) {
			srcString = LocalizationHelper.getInstance().getLocaleString(
					ChannelConnectActivity.getInstance().getString(
							R.string.LABEL_SERVICE_ORDER), srcString);
		} else if (srcString
				.equalsIgnoreCase("Inspection")) {
			srcString = LocalizationHelper.getInstance().getLocaleString(
					ChannelConnectActivity.getInstance().getString(
							R.string.Label_Inspection), srcString);
		}
		return srcString;
	}

	@Override
	public void OnGCMRegistrationTaskSuccess(String regId) {
		
		if (regId != null) {
			PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();

			pushNotificationHandler.saveGCMRegisteredID(ChannelConnectActivity.getInstance(), regId);
			ServerRegistration ReqObj = new ServerRegistration(this);
			ReqObj.registerTokenWithServer(
					ChannelConnectActivity.getInstance(), regId,
					CommonUtilities
							.getDeviceUID(ChannelConnectActivity.getInstance()),
					"android");
		} else {
			// Fall back to the saved channel ID after a short delay
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					PushNotificationHandler pushNotificationHandler = PushNotificationHandler.getInstance();
					pushNotificationHandler.saveGCMRegisteredID(ChannelConnectActivity.getInstance(),
							pushNotificationHandler.getSavedUAChannelID());
					ServerRegistration ReqObj = new ServerRegistration(HomeFragment.this);
					ReqObj.registerTokenWithServer(ChannelConnectActivity.getInstance(),
							pushNotificationHandler.getSavedUAChannelID(), CommonUtilities
									.getDeviceUID(ChannelConnectActivity
											.getInstance()), "android");
				}
			}, 4 * 1000);
		}
	}

	@Override
	public void onServerRegistrationCompleted(MizeResponse mizeResponse) {

		// The registration is recorded only for a case-insensitive "SUCCESS" status. Any other
		// response leaves the preference unchanged.
		if (mizeResponse != null && mizeResponse.getMeta() != null
				&& mizeResponse.getMeta().getStatus() != null
				&& mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
			System.out.println("#Devon onServerRegistrationCompleted  mizeResponse.getMeta().getStatus()" + mizeResponse.getMeta().getStatus());
			CommonUtilities.getInstance().savePreference(ChannelConnectActivity.getInstance(),
					"IS_CHANNEL_ID_REGISTERED",true);
		}	
	
	}

}
