package com.selvimex.channelconnect.fragment;
import android.view.View;
import android.widget.AdapterView;
import androidx.fragment.app.Fragment;
import com.selvimex.Constants;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.parts.PartsSpecs;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.registration.common.RegistrationSpecs;
import com.selvimex.registration.meta.common.RegistrationSpecsMeta;
import com.selvimex.service.ServiceSpecs;
import com.selvimex.serviceplan.meta.common.ServicePlanSpecsMeta;
import com.selvimex.support.meta.common.SupportSpecsMeta;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Home screen fragment that opens a module in the shared content frame when a grid item is chosen.
 * It also serves as the listener for push registration and notification counts.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener,
		ServerRegistrationListener, PushNotificationConstants,
		Constants, Access_Control_Key_Constants,
		NotificationsCountTaskListener ,AdapterView.OnItemClickListener{

	public final NavigationHandler navigationHandler = NavigationHandler
			.getInstance();

	/**
	 * Keyed by grid position. Only moveToSB reads it here: index 0 of an entry for SB_SERVICE, and
	 * index 1 for SB_PARTS_ORDER and SB_RETURNS.
	 */
	public LinkedHashMap<Integer, List> gridItemsMap;

	// Maps a sidebar item key to the matching module's initialization,
	// navigation commit and menu selection.
	private void moveToSB(String event, int position) {
		// A string switch throws NullPointerException on a null event. Keys are matched exactly
		// and case-sensitively, and an unknown key falls through with no navigation at all.
		switch (event) {
		case "SB_SERVICE":
			// Needs an entry for position whose list has an element at index 0. A missing entry or
			// a null element throws here, before any navigation happens.
			ServiceSpecs.getInstance().initServiceSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(0).toString());
			// Each case follows the same order: init the module, commit the pending transaction on
			// the activity's fragment manager, then mark the drawer item.
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem(
					"SB_SERVICE",
					LocalizationHelper.getInstance().getLocaleString(
							ChannelConnectActivity.getInstance().getString(R.string.LABEL_SERVICE),
							NavigationMenuHelper.mSelectedItemName));
			break;
		
		case "SB_WARRANTY":
			WarrantyClaimsSpecs.getInstance().initSpecs(ChannelConnectActivity.getInstance(), R.id.content_frame,
					NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_WARRANTY",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_WARRANTY),
							NavigationMenuHelper.mSelectedItemName));
			break;
		case "SB_PLAN":
			ServicePlanSpecsMeta.getServicePlanSpecsInstance().initServicePlanSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_PLAN",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.Label_plan),
							NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_PARTS_ORDER":
			// Reads index 1, so the entry for position must hold at least two elements.
			PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(1).toString());
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_PARTS_ORDER",
					LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.Label_Parts_Order),
							NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_SUPPORT_MAIN":
			// Support takes no value from gridItemsMap and always passes 0.
			SupportSpecsMeta.getInstance().initSupportSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, 0);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			NavigationMenuHelper.getInstance().setSelectedItem("SB_SUPPORT_MAIN",LocalizationHelper.getInstance().
					getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_SUPPORT_MAIN),NavigationMenuHelper.mSelectedItemName));
			break;

		case "SB_REGISTRATION":

			// The feature key is compared as spelled here, so it must match the access-control
			// configuration exactly.
			if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "REGISTARTION_WITH_META")){
				RegistrationSpecsMeta.getInstance().initRegistrationSpecs(ChannelConnectActivity.getInstance(),
						R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
						NavigationMenuHelper.getInstance().mLeftDrawerList);
				navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
						ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
				NavigationMenuHelper.getInstance().setSelectedItem("SB_REGISTRATION",
						LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_REGISTRATION),
								NavigationMenuHelper.mSelectedItemName));
			}else{
				RegistrationSpecs.getInstance().initRegistrationSpecs(ChannelConnectActivity.getInstance(),
						R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
						NavigationMenuHelper.getInstance().mLeftDrawerList);
				navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
						ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
				NavigationMenuHelper.getInstance().setSelectedItem("SB_REGISTRATION",
						LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance().getString(R.string.LABEL_REGISTRATION),
								NavigationMenuHelper.mSelectedItemName));
			}
			// Hidden after either registration branch. No other case here changes this button, so
			// it stays hidden after later navigation from this method.
			ChannelConnectActivity.getInstance().rightNavbtn.setVisibility(View.GONE);
			break;

		case "SB_RETURNS":

			// Same grid data as SB_PARTS_ORDER (index 1) but uses the initPartsSpecs overload with
			// an extra null argument.
			PartsSpecs.getInstance().initPartsSpecs(ChannelConnectActivity.getInstance(),
					R.id.content_frame, NavigationMenuHelper.getInstance().mDrawerLayout,
					NavigationMenuHelper.getInstance().mLeftDrawerList, gridItemsMap.get(position).get(1).toString(),null);
			navigationHandler.commitAndExecutePendingTrans(ChannelConnectActivity.getInstance().getSupportFragmentManager(),
					ChannelConnectActivity.getInstance().getSupportFragmentManager().beginTransaction());
			// Unlike the other cases, the current mSelectedItemName is passed unchanged, with no
			// localized label lookup.
			NavigationMenuHelper.getInstance().setSelectedItem("SB_RETURNS",
					NavigationMenuHelper.mSelectedItemName);
			break;

		}
	}
}
