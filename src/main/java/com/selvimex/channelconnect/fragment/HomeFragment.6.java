package com.selvimex.channelconnect.fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.couchbase.lite.Database;
import com.couchbase.lite.Document;
import com.couchbase.lite.replicator.Replication;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadIntentService;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.activity.RightNavigationMenuHelper;
import com.selvimex.channelconnect.adapters.TechnicianJobListAdapter;
import com.selvimex.channelconnect.common.CouchDBUpdate;
import com.selvimex.channelconnect.common.OnTechJobMenuClickLisetner;
import com.selvimex.channelconnect.common.TechDashboardDataSource;
import com.selvimex.couchbase.CDBOfflineDataHolder;
import com.selvimex.couchbase.CouchDBSyncListener;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.couchbase.DatabaseCreateListener;
import com.selvimex.couchbase.DatabaseErrorModel;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.ServerRegistration;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.widget.MZVerticalGridview;
import java.util.ArrayList;
import java.util.List;

import models.UserSessionInfo;

/**
 * Home screen for jobs. It lists technician jobs from the local dashboard store, sets up and syncs
 * the offline Couchbase database, and starts downloads of offline content.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener,
		ServerRegistrationListener, PushNotificationConstants, Constants,
		Access_Control_Key_Constants, NotificationsCountTaskListener, AdapterView.OnItemClickListener {


	public Typeface typeFace;
	private TechnicianJobListAdapter jobListAdapter;
	private TechDashboardDataSource dashboardDataSource;
	private ListView techJobsHomeListView;
	private ArrayList<HomeList> techJobsList;
	private String startTime;
	private String endTime;
	private Spinner spinnerServiceType;
	private List<EntityXRefResult> serviceTypeXrefList;
	private boolean isShowingAllJobs;
	public MZVerticalGridview homegridview;


	private LinearLayout llUpdatingJobs;

	public TextView home_fragment_header;

	private void initializeViews(View rootView){
		home_fragment_header = (TextView) rootView.findViewById(R.id.home_fragment_header);
	}

	private void applyBranding(){
		home_fragment_header.setTextColor(ChannelConnectActivity.getInstance().getResources().getColor(R.color.home_fragment_header_color));
	}

	OnTechJobMenuClickLisetner onMenuClickLisetner;

	public void checkUpgradedFlag(View rootView) {
		ChannelConnectActivity
				.getInstance()
				.setDrawerLockMode(
						NavigationMenuHelper.getInstance().mDrawerLayout,
						DrawerLayout.LOCK_MODE_UNLOCKED,
						NavigationMenuHelper.getInstance().leftNavView);
		// Everything below applies only to the upgraded feature. Without it, only the left drawer
		// is unlocked.
		if (AccessControlManager.getInstance().isFeatureIncluded(
				ChannelConnectActivity.getInstance(),
				"FEATURE_CC_UPGRADED")) {
			ChannelConnectActivity.getInstance().rightNavbtn
					.setVisibility(View.VISIBLE);

			// The right drawer unlocks and the bulb shows only when showRightDrawer is set and the
			// user is logged in. Otherwise the drawer is locked closed.
			if(ChannelConnectActivity.getInstance().showRightDrawer && CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())){
				ChannelConnectActivity
						.getInstance()
						.setDrawerLockMode(
								RightNavigationMenuHelper.getInstance().mRightDrawerLayout,
								DrawerLayout.LOCK_MODE_UNLOCKED,
								RightNavigationMenuHelper.getInstance().rightNavView);
				RightNavigationMenuHelper.getInstance().bulb.setVisibility(View.VISIBLE);
			}else{
				ChannelConnectActivity
						.getInstance()
						.setDrawerLockMode(
								RightNavigationMenuHelper.getInstance().mRightDrawerLayout,
								DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
								RightNavigationMenuHelper.getInstance().rightNavView);
				RightNavigationMenuHelper.getInstance().bulb.setVisibility(View.GONE);
			}

			//removing header for upgraded
			LinearLayout header = (LinearLayout) rootView.findViewById(R.id.headerLayout);
			header.setVisibility(View.GONE);

			// The upgraded home grid uses two columns.
			homegridview.setNumColumns(2);

			// The bottom bar, indicator and dots are shown only for a logged-in user, and the bar
			// is also hidden when HIDE_HOME_BOTTOM_BAR is included.
			if (CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {

				if(AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "HIDE_HOME_BOTTOM_BAR")) {
					ChannelConnectActivity.getInstance().bottomBarLayout.setVisibility(View.GONE);
					ChannelConnectActivity.getInstance().ll_indicator.setVisibility(View.GONE);
				}
				else {
					ChannelConnectActivity.getInstance().bottomBarLayout.setVisibility(View.VISIBLE);
					ChannelConnectActivity.getInstance().ll_indicator.setVisibility(View.VISIBLE);
				}

				// Branding is applied to each bottom-bar icon separately, so a new icon needs its
				// own call.
				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_homeIcon);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_calendar_icon);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().notification_view);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_global_Inbox);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottomBar_notification_bell_img);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().bottom_bar_cart_view);

				CXBranding
						.getInstance()
						.setBottomBarColor(
								ChannelConnectActivity.getInstance(),
								ChannelConnectActivity.getInstance().cartIcon);

				ChannelConnectActivity.getInstance().ll_dots.setVisibility(View.VISIBLE);
			} else {
				ChannelConnectActivity.getInstance().ll_indicator
						.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().bottomBarLayout
						.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().ll_dots
						.setVisibility(View.GONE);

			}

			// The notification icon shows only when the view exists, push notifications are
			// included and NOTIFICATIONS_RETRIEVE access is allowed.
			if (ChannelConnectActivity.getInstance().notification_view != null
					&& AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_PUSH_NOTIFICATION")
					&& AccessControlManager.getInstance().isAccessAllowed(ChannelConnectActivity.getInstance(), "NOTIFICATIONS_RETRIEVE", null, null))
			{
				ChannelConnectActivity.getInstance().notification_view
						.setVisibility(View.VISIBLE);
				Log.e("Notify-icon", "icon visible");
			} else {
				ChannelConnectActivity.getInstance().notification_view
						.setVisibility(View.GONE);
				Log.e("Notify-icon", "icon invisible");
			}

		}
	}

	// handle job calendar list from server
	public void handleServiceOrderList(String responseString) {
		HomeList[] homelistArry = new Gson().fromJson(responseString, HomeList[].class);
		// The list is created once and cleared on each response, so jobs from an earlier response
		// never remain.
		if (techJobsList == null)
			techJobsList = new ArrayList<HomeList>();
		if (techJobsList != null)
			techJobsList.clear();
		if (homelistArry != null && homelistArry.length > 0) {
			for (int i = 0; i < homelistArry.length; i++) {
				// For the "bluestar" client, only jobs whose attributes pass containsBSTechActions
				// are kept. Every other client keeps all jobs.
				if(Utils.getInstance().isAClient("bluestar")) {
					if(containsBSTechActions(homelistArry[i].getAttributes()))
						techJobsList.add(homelistArry[i]);
				}else{
					techJobsList.add(homelistArry[i]);
				}
			}
		}
		// Jobs are saved before the list is refreshed, because both views read from
		// dashboardDataSource rather than from techJobsList. A null or empty response still saves
		// an empty list.
		dashboardDataSource.saveServiceCalendar(techJobsList,
				techJobsList.size());
		// The refresh keeps the current mode: all jobs, or only the stored startTime to endTime
		// range.
		if (isShowingAllJobs)
			showAllTechJobs();
		else
			showTechJobsList(startTime, endTime);
		llUpdatingJobs.setVisibility(View.GONE);
		// HP clients get the location-settings request, "bluestar" gets no location handling, and
		// every other client gets location tracking.
		if (AccessControlManager
				.getInstance().isFeatureIncluded(
						ChannelConnectActivity.getInstance(),
						"FEATURE_HP_CLIENT"))
			displayLocationSettingsRequest(ChannelConnectActivity.getInstance());
			else if (!Utils.getInstance().isAClient("bluestar"))
			enableLocationTracking();
		}


		/**
		 * Messages with a null code are skipped. DEVICE_BLOCKED with a short description shows the
		 * block alert. Any other code shows a dialog that joins every message's short description.
		 * Exceptions, such as a null meta, are only printed.
		 */
		private void showErrorDialog(Meta metaData){
			try {
				for (int i = 0; i < metaData.getAppMessages().size(); i++) {
					if(metaData.getAppMessages().get(i).getCode() != null){
						if (metaData.getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
							if (metaData.getAppMessages().get(i).getShortDesc() != null) {
								String message = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator.\n" + metaData.getAppMessages().get(i).getShortDesc();
								CommonUtilities.getInstance().showDeviceBlockAlert((AppCompatActivity) getActivity(),message, "Device Deactivated!", message, "OK");
							}
						} else {
							String message = "";
							for (int j = 0; j < metaData.getAppMessages().size(); j++)
								message += metaData.getAppMessages().get(j).getShortDesc() + "\n";
							CommonUtilities
									.getInstance()
									.showDialog(
											(AppCompatActivity) getActivity(),
											null,
											getActivity()
													.getString(
															R.string.REGISTRATION_INFO),
											message, getActivity().getString(
													R.string.REGISTRATION_OK));
						}
					}
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		private void showTechJobsList(String startTime, String endTime) {
			try {
				Cursor techJobsCursor = null;
				// Spinner position 0 means no service-type filter; any position above 0 indexes
				// serviceTypeXrefList directly, so that list must line up one-to-one with the
				// spinner entries, including entry 0.
				if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
					techJobsCursor = dashboardDataSource
							.getSelectedServiceCalendar(startTime, endTime,
									serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
				else
					techJobsCursor = dashboardDataSource
							.getSelectedServiceCalendar(startTime, endTime);
				// A null cursor leaves the previous adapter and its list on screen.
				if (techJobsCursor != null) {
					jobListAdapter = new TechnicianJobListAdapter(
							(AppCompatActivity) getActivity(),
							R.layout.tech_jobs_home_list_item, techJobsCursor,
							serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
					techJobsHomeListView.setAdapter(jobListAdapter);
					techJobsHomeListView.setOnItemClickListener(this);
					// Job statuses load once now and again after 5000 ms (5 s). The Handler posts
					// to the looper of the thread that builds the list.
					loadJobStatusList();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadJobStatusList();
						}
					}, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void showAllTechJobs() {
			try {
				Cursor techJobsCursor = null;
				if (spinnerServiceType != null && serviceTypeXrefList != null && spinnerServiceType.getSelectedItemPosition() > 0)
					techJobsCursor = dashboardDataSource.getAllServiceOrders(serviceTypeXrefList.get(spinnerServiceType.getSelectedItemPosition()).getCode());
				else techJobsCursor = dashboardDataSource.getAllServiceOrders();
				if (techJobsCursor != null) {
					jobListAdapter = new TechnicianJobListAdapter((AppCompatActivity) getActivity(),
							R.layout.tech_jobs_home_list_item, techJobsCursor,
							serviceTypeXrefList, 0, typeFace,onMenuClickLisetner);
					techJobsHomeListView.setAdapter(jobListAdapter);
					techJobsHomeListView.setOnItemClickListener(this);
					loadJobStatusList();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadJobStatusList();
						}
					}, 5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}


		/**
		 * True only when the SERVICE_ORDER group name equals "technician", ignoring case.
		 */
		private boolean isTechnician() {
			if (Utils
					.getInstance()
					.getGroupName(ChannelConnectActivity.getInstance(),
							"SERVICE_ORDER")
					.equalsIgnoreCase("technician"))
				return true;
			else
				return false;
		}

		/**
		 * Builds baseInstance_login_tenantId_businessEntityCode, for example "prod", "jdoe", 12
		 * and "ACME" give "prod_jdoe_12_ACME" before getFormatedString. Returns null when either
		 * argument is null.
		 */
		public String getCouchDBName(UserSessionInfo userSessionInfo,
								String baseInstance) {
			if (userSessionInfo != null && baseInstance != null) {
				String lowerCaseString = CouchDBUpdate.getInstance().getFormatedString(baseInstance
						+ "_"
						+ CommonUtilities
								.getInstance()
								.getCouchDBSupportedName(
										userSessionInfo.getLoginId())
						+ "_"
						+ userSessionInfo.getTenant().getId()
						+ "_"
						+ CommonUtilities
								.getInstance()
								.getCouchDBSupportedName(
										userSessionInfo.getBusinessEntity()
												.getCode()));
				return lowerCaseString;
			} else {
				return null;
			}
		}

		/**
		 * Registers the push token with the server using the login, this device's UID and the
		 * platform "android".
		 */
		public void doServerRegistration(String login) {
			ServerRegistration serverRegistration = new ServerRegistration(this);
			serverRegistration.registerTokenWithServer(ChannelConnectActivity
							.getInstance(), login, CommonUtilities
							.getDeviceUID(ChannelConnectActivity.getInstance()),
					"android");
		}

		/**
	 * Start offline couchDB Sync
	 */
			public void startCouchSync() {
				// Each push rebuilds the views with the current ACL list. Each pull starts
				// downloads and then registers the connectivity receiver again.
				CouchbaseHandler.getInstance().startCouchDBSync(
						ChannelConnectActivity.getInstance(),
						new CouchDBSyncListener() {

							@Override
							public void onPush(Replication.ChangeEvent event) {
								try {
									CouchDBUpdate.getInstance().createCouchDBView(
											(AppCompatActivity) getActivity(),
											CDBOfflineDataHolder.getInstance().getAclList());
									Log.e("Couch--push","called");
								} catch (Exception e) {
									System.out.println("sam Exception in onPush(): " + e);
								}
							}

							@Override
							public void onPull(Replication.ChangeEvent event) {
								downloadOfflineDocuments(event);
								ChannelConnectActivity.getInstance().registerConnectivityReciever();
							}
							
						});
			}
			
			/**
	 * This method will take care of all operations for creating offline CB DB
	 */
			 public void setupCouchDB(boolean saveOfflineSetting) {
				// get details of the user logged in
				UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
						.getUserSessionInfo(ChannelConnectActivity.getInstance());

				// Properties are loaded before the session is read again, and only the second read
				// is used below.
				CouchbaseHandler.getInstance().loadCouchDBProperties(
						ChannelConnectActivity.getInstance());
				userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(
						ChannelConnectActivity.getInstance());

				// The database is created only when a session with a login ID exists. Otherwise
				// the created flag is cleared, so other code sees no database.
				if (userSessionInfo != null && userSessionInfo.getLoginId() != null) {
					String dbName = getCouchDBName(userSessionInfo,
							CommonUtilities.getInstance().getBaseInstance(
									ChannelConnectActivity.getInstance()));
					if (dbName != null) {
						// The name is trimmed so surrounding whitespace never becomes part of the
						// database name.
						dbName = dbName.trim();
						CouchbaseHandler.getInstance().createCouchDB(ChannelConnectActivity.getInstance(), dbName,
								new DatabaseCreateListener() {

									@Override
									public void onSuccess(Database database) {
										Log.e("sam", database.getName());
										CouchDBUpdate.getInstance().createCouchDBView(ChannelConnectActivity.getInstance());
										// The flag is set before the sync starts, only after a
										// successful create.
										CouchbaseHandler.getInstance().setDataBaseCreated(true);
										startCouchSync();
									}

									@Override
									public void onFailure(
											DatabaseErrorModel errorModel) {
										// Views are still created with the ACL list when creation
										// fails. The sync is not started in that case.
										CouchDBUpdate.getInstance().createCouchDBView(
												ChannelConnectActivity.getInstance(),CDBOfflineDataHolder.getInstance().getAclList());
										System.out.println("sam Error creating couch DB: " + errorModel.getReason());
									}
								}, saveOfflineSetting);
					} else {
						System.out.println("sam Error creating couch DB: Database Name is Null");
					}
				} else {
					CouchbaseHandler.getInstance().setDataBaseCreated(false);
					System.out.println("sam Error creating couch DB: UserSessionInfo is null ");
				}
			}

			/**
	 * This method is used for all offline download operations.  
	 * @param changeEvent the replication pull event
	 */
			private void downloadOfflineDocuments(Replication.ChangeEvent changeEvent) {
				try {

					if (CouchbaseHandler.getInstance().getCDBPullListener() != null) {
						CouchbaseHandler.getInstance().getCDBPullListener().onPull(changeEvent);
					}

					Log.e("sam--pull","called");
					List<String> sbNames = CDBOfflineDataHolder.getInstance().getSbNames();
					if (sbNames != null) {
						for (int cnt = 0; cnt < sbNames.size(); cnt++) {
							List<Document> Documents = CouchbaseHandler.getInstance().getSBDocuments(sbNames.get(cnt).toString());
							
							Log.e("sam--pull","Documents found=="+Documents.size());
							if (Documents != null && Documents.size() > 0 && CouchbaseHandler.getInstance().getCouchDBManager() != null) {
	
								Document document;
								String recordID;
								String sbType;
								for (int cnt1 = 0; cnt1 < Documents.size(); cnt1++) {
									document = Documents.get(cnt1);
									// A '/' in the record ID becomes '_', so "a/b" is checked and
									// stored as "a_b". The same replacement happens in
									// getDownloadIntentBundle, so both places must agree.
									recordID = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "id").toString().replace("/", "_");
									sbType = CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "type").toString();
									// download only content not yet stored locally, and only when online
									if (recordID != null
											&& sbType != null
											&& !CouchbaseHandler.getInstance().isDocumentContentDownloaded((AppCompatActivity) getActivity(), recordID, sbType)
											&& ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
	
										if (CouchbaseHandler.getInstance().getCouchDBManager().getRecord(document, "accessURL") != null && recordID != null) {
											Intent intent = new Intent((AppCompatActivity) getActivity(), DownloadIntentService.class);
	
											// setting the values for row fetched
											Bundle bundle = getDownloadIntentBundle(document);
											intent.putExtras(bundle);
											// adding values and invoking the service
											getActivity().startService(intent);
	
										} else {
											Log.e("Home frag sam---","offline url or Record ID is null....");
										}
	
									}
								}
							}
							
						}
					}
	
				} catch (Exception e) {
					// Any exception ends the whole pass, so the remaining names and documents wait
					// for the next pull event.
					System.out.println("sam Exception in onPull(): " + e);
				}
	
			}

			
			/**
			 * Builds the extras read by DownloadIntentService. DIRECTORY uses the ID with '/'
			 * replaced, while RECORD_ID keeps the raw ID. Optional keys are added only when the
			 * record has that field.
			 */
			private Bundle getDownloadIntentBundle(Document document) {
				Bundle bundle = new Bundle();
				String recordID = CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "id").toString()
						.replace("/", "_");
				bundle.putString("BASE_URL", CommonUtilities.getInstance()
						.getBaseURL((AppCompatActivity) getActivity()));
				bundle.putString("COOKIE", CommonUtilities.getInstance()
						.getAppCookie((AppCompatActivity) getActivity()));
				bundle.putString(
						"DIRECTORY",
						CouchbaseHandler
								.getInstance()
								.getOutputDirectoryPath(
										CouchbaseHandler.getInstance()
												.getCouchDBManager()
												.getRecord(document, "type").toString(),
										recordID,getActivity()));

				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "accessURL") != null) {
					bundle.putString("URL", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "accessURL")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "contentType") != null) {
					bundle.putString("CONTENT_TYPE", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "contentType")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "content") != null) {
					bundle.putString("SUMMERY_TEXT", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "content")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "source") != null) {
					bundle.putString("RESULT_DETAILS_TEXT", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "source")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "id") != null) {
					bundle.putString("RECORD_ID", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord(document, "id")
							.toString());
				}
				if (CouchbaseHandler.getInstance().getCouchDBManager()
						.getRecord(document, "type") != null) {
					bundle.putString("SB_TYPE", CouchbaseHandler.getInstance()
							.getCouchDBManager().getRecord( document, "type")
							.toString());
				}

				return bundle;
			}

}
