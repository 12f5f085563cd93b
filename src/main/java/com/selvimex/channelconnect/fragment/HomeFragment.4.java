package com.selvimex.channelconnect.fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.cart.ProductDetailsDataSource;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.common.TechDashboardDataSource;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.dywidgets.HorizontalListView;
import com.selvimex.elasticsearch.ElasticRespListener;
import com.selvimex.elasticsearch.ElasticSearchHandler;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.widget.MZSelector;
import com.selvimex.widget.MZVerticalGridview;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import models.UserSessionInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen fragment. It shows either the technician dashboard (techFragment) or the home grid
 * (homegridview), never both, and controls whether the activity's page viewer can be swiped.
 */
public class HomeFragment extends Fragment implements
		GCMRegistrationListener, ServerRegistrationListener,
		PushNotificationConstants, Constants, Access_Control_Key_Constants,
		NotificationsCountTaskListener, AdapterView.OnItemClickListener {
	public MZVerticalGridview homegridview;
	public Typeface typeFace;

	private SwipeRefreshLayout refresh_home_grid;

	private View techFragment;
	private TextView textDate, textPipe, icon_dropdown, textWeather, textTodayJobs;
	private ListView techJobsHomeListView;
	private ImageView iconWeather, iconRefreshDashboard;
	private Spinner spinnerServiceType;
	private SwipeRefreshLayout swipe_to_refresh;
	private HorizontalListView techJobStatusList;
	private ProgressBar weatherProgressBar, statusListProgress;
	private LinearLayout llUpdatingJobs;
	private String startTime, endTime;
	private String tenantId;

	private SimpleDateFormat dateFormat;
	private TechDashboardDataSource dashboardDataSource;

	/**
	 * Builds fragment arguments from client metadata. A null meta gives an empty bundle. Only the
	 * first two children are read, as TAB1 and TAB2. A label is stored only when that child's
	 * entity key is present. SELECTED_INBOX is set only when at least one child exists.
	 */
	private Bundle getClientMetaBundle(final ClientMeta clientMeta) {
		final Bundle bundle = new Bundle();
		if (clientMeta == null)
			return bundle;
		if (clientMeta.getEntityKey() != null)
			bundle.putString("entityName", clientMeta.getEntityKey());

		if (clientMeta.getChildrens() != null
				&& clientMeta.getChildrens().size() > 0) {
			if (clientMeta.getChildrens().get(0) != null
					&& clientMeta.getChildrens().get(0).getEntityKey() != null) {
				bundle.putString("ENTITY_NAME_TAB1", clientMeta.getChildrens()
						.get(0).getEntityKey());

				if (clientMeta.getChildrens().get(0).getLabelName() != null) {
					bundle.putString("LABEL_NAME_TAB1", clientMeta
							.getChildrens().get(0).getLabelName());
				}
			}
			// The size check guards get(1) when there is a single child.
			if (clientMeta.getChildrens().size() > 1
					&& clientMeta.getChildrens().get(1) != null
					&& clientMeta.getChildrens().get(1).getEntityKey() != null) {
				bundle.putString("ENTITY_NAME_TAB2", clientMeta.getChildrens()
						.get(1).getEntityKey());

				if (clientMeta.getChildrens().get(1).getLabelName() != null) {
					bundle.putString("LABEL_NAME_TAB2", clientMeta
							.getChildrens().get(1).getLabelName());
				}
			}
			bundle.putString("SELECTED_INBOX", "MY_QUEUE");
		}

		return bundle;
	}

	/**
	 * Removes the tenant's stored pick list, but only when one exists. Any failure is logged and
	 * swallowed.
	 */
	public void clearCartItemsFromDB() {
		try {
			final ProductDetailsDataSource dataSource = ProductDetailsDataSource.getInstance();
			dataSource.createDbHelper(ChannelConnectActivity.getInstance());
			dataSource.open();
			final String tenantId = CommonUtilities.getInstance().getTenantCode(ChannelConnectActivity.getInstance());
			if (dataSource.getPickList(tenantId) != null)
				dataSource.deleteRecord(tenantId);
			dataSource.close();
		} catch (Exception e) {
			e.printStackTrace();
			dashboardDataSource.close();
		}

	}

	/**
	 * Strips the cart hand-off keys from the arguments in place, so later reads of getArguments()
	 * no longer see them.
	 */
	public void clearCartBundle() {
		final Bundle clearBundle = getArguments();
		if (clearBundle != null) {
			try {
				if (clearBundle.containsKey("FROM_CART"))
					clearBundle.remove("FROM_CART");
				if (clearBundle.containsKey("PICK_LIST_JSON"))
					clearBundle.remove("PICK_LIST_JSON");
				if (clearBundle.containsKey("IS_FROM_WITHOUT_LOGIN_CART"))
					clearBundle.remove("IS_FROM_WITHOUT_LOGIN_CART");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * There are three outcomes. If the user is a technician with SHOW_TECH_DASHBOARD and the
	 * branding config is either absent or enables the dashboard, the dashboard is shown and the
	 * page viewer is disabled. If the user is not logged in, the page viewer is only disabled.
	 * Otherwise the grid is shown, and the page viewer is enabled only for non-technicians with
	 * FEATURE_CC_BASE.
	 */
	private void loadTechnicianDashboard() {
		if (isFeatureTechDashBoard()) {
			if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
				if (CXBranding.getInstance().getCxCloudConfigSource()
						.isHasTechDashBoard()) {
					techFragment.setVisibility(View.VISIBLE);
					homegridview.setVisibility(View.GONE);
					ChannelConnectActivity.getInstance()
							.disablePageViewer();
					// A new data source is created and opened on every load. dashboardDataSource
					// stays null until a dashboard branch runs.
					dashboardDataSource = new TechDashboardDataSource((AppCompatActivity) getActivity());
					dashboardDataSource.open();
					techJobStatusList = (HorizontalListView) techFragment
							.findViewById(R.id.jobStatusList);
					techJobsHomeListView = (ListView) techFragment
							.findViewById(R.id.techJobsHomeListView);
					swipe_to_refresh = (SwipeRefreshLayout) techFragment
							.findViewById(R.id.ll_refreshJobList);
					textTodayJobs = (TextView) techFragment.findViewById(R.id.text_today_jobs);
					textDate = (TextView) techFragment
							.findViewById(R.id.text_date);
					textPipe = (TextView) techFragment
							.findViewById(R.id.text_pipe);
					icon_dropdown = (TextView) techFragment
							.findViewById(R.id.icon_dropdown);
					icon_dropdown.setTypeface(typeFace);
					textWeather = (TextView) techFragment
							.findViewById(R.id.text_weather);
					llUpdatingJobs = (LinearLayout) techFragment.findViewById(R.id.ll_updatingJobs);
					iconWeather = (ImageView) techFragment
							.findViewById(R.id.icon_weather);

					spinnerServiceType = (Spinner) techFragment
							.findViewById(R.id.spinner_serviceType);
					iconRefreshDashboard = (ImageView) techFragment
							.findViewById(R.id.iconRefreshDashboard);
					weatherProgressBar = (ProgressBar) techFragment
							.findViewById(R.id.weatherProgressBar);
					statusListProgress = (ProgressBar) techFragment
							.findViewById(R.id.statusListProgress);
					// dateFormat must already be set here. The two strings cover today's whole
					// day, "<date> 00:00:00" to "<date> 23:59:59", using the pattern of
					// dateFormat.
					startTime = DateFormat.format(dateFormat.toPattern(),
							Calendar.getInstance()) + " " + "00:00:00";
					endTime = DateFormat.format(dateFormat.toPattern(),
							Calendar.getInstance()) + " " + "23:59:59";

					iconRefreshDashboard
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									showTechnicianDashboard();
								}
							});

					// When offline, the loading indicators are hidden, because no refresh can
					// finish and clear them.
					if (!ConnectionManager.getInstance().
							isInternetAvailable(ChannelConnectActivity.getInstance())) {
						weatherProgressBar.setVisibility(View.GONE);
						statusListProgress.setVisibility(View.GONE);
						llUpdatingJobs.setVisibility(View.GONE);
					}
					// Must run after swipe_to_refresh has been looked up above, or the call fails
					// with a null reference.
					swipeToRefreshTheJobsList();
				} else {
					if (!CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
						ChannelConnectActivity.getInstance().disablePageViewer();
					} else {
						techFragment.setVisibility(View.GONE);
						homegridview.setVisibility(View.VISIBLE);
						if (AccessControlManager.getInstance()
								.isFeatureIncluded(ChannelConnectActivity.getInstance(),
										"FEATURE_CC_BASE")) {
							if (!isTechnician())
								ChannelConnectActivity.getInstance()
										.enablePageViewer();
						}
					}

				}
			} else {
				techFragment.setVisibility(View.VISIBLE);
				homegridview.setVisibility(View.GONE);
				ChannelConnectActivity.getInstance().disablePageViewer();
				dashboardDataSource = new TechDashboardDataSource((AppCompatActivity) getActivity());
				dashboardDataSource.open();
				techJobStatusList = (HorizontalListView) techFragment
						.findViewById(R.id.jobStatusList);
				techJobsHomeListView = (ListView) techFragment
						.findViewById(R.id.techJobsHomeListView);
				textTodayJobs = (TextView) techFragment.findViewById(R.id.text_today_jobs);
				textDate = (TextView) techFragment
						.findViewById(R.id.text_date);
				icon_dropdown = (TextView) techFragment
						.findViewById(R.id.icon_dropdown);
				icon_dropdown.setTypeface(typeFace);
				textPipe = (TextView) techFragment
						.findViewById(R.id.text_pipe);
				textWeather = (TextView) techFragment
						.findViewById(R.id.text_weather);
				llUpdatingJobs = (LinearLayout) techFragment.findViewById(R.id.ll_updatingJobs);
				swipe_to_refresh = (SwipeRefreshLayout) techFragment
						.findViewById(R.id.ll_refreshJobList);
				iconWeather = (ImageView) techFragment
						.findViewById(R.id.icon_weather);
				iconRefreshDashboard = (ImageView) techFragment
						.findViewById(R.id.iconRefreshDashboard);
				weatherProgressBar = (ProgressBar) techFragment
						.findViewById(R.id.weatherProgressBar);
				statusListProgress = (ProgressBar) techFragment
						.findViewById(R.id.statusListProgress);
				startTime = DateFormat.format(dateFormat.toPattern(),
						Calendar.getInstance()) + " " + "00:00:00";
				endTime = DateFormat.format(dateFormat.toPattern(),
						Calendar.getInstance()) + " " + "23:59:59";
				iconRefreshDashboard
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showTechnicianDashboard();
							}
						});

				if (!ConnectionManager.getInstance().
						isInternetAvailable(ChannelConnectActivity.getInstance())) {
					weatherProgressBar.setVisibility(View.GONE);
					statusListProgress.setVisibility(View.GONE);
					llUpdatingJobs.setVisibility(View.GONE);
				}
				swipeToRefreshTheJobsList();
			}
		} else {
			if (!CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
				ChannelConnectActivity.getInstance()
						.disablePageViewer();
			} else {
				techFragment.setVisibility(View.GONE);
				homegridview.setVisibility(View.VISIBLE);
				if (AccessControlManager.getInstance().isFeatureIncluded(ChannelConnectActivity.getInstance(), "FEATURE_CC_BASE")) {
					if (!isTechnician())
						ChannelConnectActivity.getInstance()
								.enablePageViewer();
				}
			}
		}
	}

	/**
	 * Both conditions are needed: the user must be a technician and the feature must be granted.
	 */
	private boolean isFeatureTechDashBoard() {
		return isTechnician() && AccessControlManager.getInstance()
				.isFeatureIncluded(ChannelConnectActivity.getInstance(), "SHOW_TECH_DASHBOARD");
	}

	/**
	 * Swipe and the refresh icon both rebuild the whole dashboard.
	 */
	private void swipeToRefreshTheJobsList() {

		swipe_to_refresh.setColorSchemeResources
				(MZSelector.getInstance().getSwipeToRefreshColors());
		swipe_to_refresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {

						showTechnicianDashboard();
					}
				});
	}

	/**
	 * A swipe on the grid reruns the full source selection in updateHomeGrid.
	 */
	private void swipeToRefreshHomeGrid() {
		refresh_home_grid.setColorSchemeResources
				(MZSelector.getInstance().getSwipeToRefreshColors());
		refresh_home_grid
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						updateHomeGrid();
					}
				});
	}

	/**
	 * To enable GPS if it is disabled
	 */
	private void enableLocationTracking() {

		final Bundle bundle = new Bundle();
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_TITLE_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.GPS_SETTINGS));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_MESSAGE_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.GPS_NOT_ENABLED_MSG));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_BTN_POS_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.action_settings));
		bundle.putString(ChannelConnectActivity
						.getInstance().getResources()
						.getString(com.selvimex.service.R.string.DIALOG_BTN_NEG_KEY),
				ChannelConnectActivity
						.getInstance()
						.getResources()
						.getString(com.selvimex.service.R.string.STRING_CANCEL));

		final boolean isEnable = ConnectionManager.getInstance()
				.isGpsEnableDialog(ChannelConnectActivity.getInstance(), bundle);

		if (isEnable) {
			GPSHandler.getInstance().startGPSTracker(
					ChannelConnectActivity.getInstance(), 0L, 60000L);
		}
	}

	/**
	 * Chooses the grid source. Tenant code MIZE always uses the bundled local JSON. For other
	 * tenants the order is: a fresh elastic fetch, then saved navigation data, then local JSON.
	 * equalsIgnoreCase on the literal also tolerates a null code.
	 */
	public void updateHomeGrid() {
		final UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
				.getUserSessionInfo(ChannelConnectActivity.getInstance());
		if (userSessionInfo != null && userSessionInfo.getTenant() != null
				&& userSessionInfo.getTenant().getName() != null
				&& "MIZE".equalsIgnoreCase(userSessionInfo.getTenant().getCode())) {
			setLocalHomeGridData();
		} else {
			JSONObject jsonObject = getSavedMetaNavJsonObject();
			boolean isHomeElasticDataDownloaded = ChannelConnectActivity
					.getInstance().isHomeElasticDataDownloaded;

			/*** Ignore the saved navigation data until elastic data has been downloaded ***/
			if (!isHomeElasticDataDownloaded) {
				jsonObject = null;
			}

			/*** Prepare the UI from elastic search ***/
			if (!isHomeElasticDataDownloaded && NavigationMenuHelper.getInstance().isNavDataFromElastic()
					&& CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())
					&& jsonObject == null && ConnectionManager.getInstance().isInternetAvailable(ChannelConnectActivity.getInstance())) {
				setHomeDataFromElastic();
			}

			/*** Prepare the UI from the saved navigation data ***/
			else if (jsonObject != null && NavigationMenuHelper.getInstance().isNavDataFromElastic()
					&& CommonUtilities.getInstance().isLogeedin(ChannelConnectActivity.getInstance())) {
				setHomeGridAdapter(jsonObject);
				NavigationMenuHelper.getInstance().ElasticNavData = jsonObject.toString();
				setBottomBarBloxs();
				closeRefreshing();
			} else
				setLocalHomeGridData();
		}
	}

	/**
	 * Setting the downloaded flag after using local data stops later updateHomeGrid calls from
	 * fetching again. They use saved data instead, if any exists.
	 */
	private void setLocalHomeGridData() {
		String localHomeJson = getLocalHomeJson();
		JSONObject jsonObject = CommonUtilities.getInstance().getJsonObject(
				localHomeJson);
		setHomeGridAdapter(jsonObject);
		ChannelConnectActivity.getInstance().isHomeElasticDataDownloaded = true;
		closeRefreshing();
	}

	/**
	 * FEATURE_OVERVIEW picks which bundled asset fills the grid.
	 */
	private String getLocalHomeJson() {
		String localHomeJson = null;
		if(AccessControlManager.getInstance()
				.isFeatureIncluded(ChannelConnectActivity.getInstance(),"FEATURE_OVERVIEW"))
		{
			localHomeJson = CommonUtilities
				.getInstance()
				.getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), "new_homegrid_items.json");
		}else {
			localHomeJson = CommonUtilities
				.getInstance()
				.getJsonFromLoaddedAssets(ChannelConnectActivity.getInstance(), "homegriditems.json");
		}
		return localHomeJson;
	}

	/**
	 * Requests the navigation menu from elastic search. The URL is
	 * LT_URL/NAV_MENU_INDEX/NAV_MENU_TYPE from elasticsearch_details.properties. If the properties
	 * file is missing, nothing is requested and the refresh indicator is left as it is.
	 */
	private void setHomeDataFromElastic() {
		OfflineDataHelper offlineHelper = new OfflineDataHelper();
		try {
			Properties mizeDevProperties = CommonUtilities.getInstance()
					.getServiceProperties(ChannelConnectActivity.getInstance(),
							"elasticsearch_details.properties");
			if (mizeDevProperties != null) {
				String url = mizeDevProperties.getProperty("LT_URL")
						+ "/"
						+ mizeDevProperties.getProperty("NAV_MENU_INDEX")
						+ "/"
						+ mizeDevProperties
								.getProperty("NAV_MENU_TYPE");
				String elasticApiUserName = mizeDevProperties
						.getProperty("ELASTIC_API_USERNAME");
				String elasticApiPassword = mizeDevProperties
						.getProperty("ELASTIC_API_PASSWORD");
				Map<String,String> headerMap = new HashMap<String, String>();
				headerMap.put("tenantId", String.valueOf(CommonUtilities
						.getInstance()
						.getTenantId(ChannelConnectActivity.getInstance())));
				// The tenantCode header prefers the branding config and falls back to the stored
				// tenant code.
				if (CXBranding.getInstance().getCxCloudConfigSource() != null
						&& CXBranding.getInstance().getCxCloudConfigSource()
								.getTenantCode() != null) {
					headerMap.put("tenantCode",
							CXBranding.getInstance().getCxCloudConfigSource()
									.getTenantCode());
				} else {
					headerMap.put(
							"tenantCode",
							String.valueOf(CommonUtilities
									.getInstance()
									.getTenantCode(
											ChannelConnectActivity
													.getInstance())));
				}
				ElasticRespListener mZElasticRespListener = new ElasticRespListener() {

					@Override
					public void OnTaskCompleted(String result) {
						System.out.println("elena nav menu download finished");
						try {
							// The indicator is stopped first, so it ends even if parsing below
							// throws.
							closeRefreshing();
							if (result != null) {
								JSONObject object = new JSONObject(result);
								// The response must contain hits.hits. If either level is missing,
								// an exception is thrown, which is logged, and the grid keeps its
								// previous content.
								object = object.getJSONObject("hits");
								JSONArray array = object.getJSONArray("hits");
								if (array != null && array.length() > 0) {
									// Every hit's _source is saved and applied in turn, so with
									// several hits the grid and ElasticNavData end up holding the
									// last one.
									for (int i = 0; i < array.length(); i++) {
										object = array.getJSONObject(i);
										object = object
												.getJSONObject("_source");
										offlineHelper
												.saveOrUpdateEntityToDB(
														ChannelConnectActivity
																.getInstance(),
														tenantId,
														object.toString());
										setHomeGridAdapter(object);
										NavigationMenuHelper
												.getInstance().ElasticNavData = object.toString();
										setBottomBarBloxs();
										ChannelConnectActivity.getInstance().isHomeElasticDataDownloaded = true;
									}
								} else {
									// An empty hit list or a null result falls back to saved
									// navigation data, then to local JSON. Only the local path
									// sets the downloaded flag.
									if (getSavedMetaNavJsonObject() != null) {
										JSONObject savedJsonObject = getSavedMetaNavJsonObject();
										setHomeGridAdapter(savedJsonObject);
										NavigationMenuHelper
												.getInstance().ElasticNavData = savedJsonObject
														.toString();
									} else {
										setLocalHomeGridData();
									}
								}
							} else {
								if (getSavedMetaNavJsonObject() != null) {
									JSONObject savedJsonObject = getSavedMetaNavJsonObject();
									setHomeGridAdapter(savedJsonObject);
									NavigationMenuHelper
											.getInstance().ElasticNavData = savedJsonObject
													.toString();
								} else {
									setLocalHomeGridData();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							System.out
									.println("elena nav menu download exception");
						}
					}

					@Override
					public void OnTaskStarted() {
						System.out
								.println("elena nav menu download started");
					}

					@Override
					public void OnTaskInProgress(int percentage) {
						System.out.println("elena nav menu downloading");
					}

				};
				ElasticSearchHandler.getInstance().getData(
						ChannelConnectActivity.getInstance(),
						url, "search", false,-1,
						elasticApiUserName,elasticApiPassword, headerMap ,mZElasticRespListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("elena nav menu download exception");
		}
	}

	/**
	 * Null-safe, because refresh_home_grid may not be assigned when this runs.
	 */
	private void closeRefreshing() {
		if (refresh_home_grid != null
				&& refresh_home_grid.isRefreshing())
			refresh_home_grid.setRefreshing(false);
	}

}
