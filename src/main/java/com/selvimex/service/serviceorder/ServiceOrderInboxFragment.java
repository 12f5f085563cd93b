/*
 * Drives the service order inbox screen. From the fragment arguments it decides whether to open an
 * existing order, start a new one or just show the list, and it builds the intent that opens the
 * order editor. Opening an order runs a details request whose listener puts the first returned
 * item into the shared data controller and then starts the editor with meta, branding and template
 * JSON as extras. New orders start from a bundled JSON template stamped as a draft. The path taken
 * depends on the role-derived user type, the network state and whether offline use is enabled for
 * this block.
 */
package com.selvimex.service.serviceorder;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.common.GetBusinessEntityAsyncPost;
import com.selvimex.common.ProgressAsyncTaskListener;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.domain.common.EntityScheduleEvent;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.common.Reason;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.productfilter.GlobalFilterDetails;
import com.selvimex.domain.productfilter.GlobalFilterModel;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityProvider;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.offlinedataapi.OfflineDataHelper;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.productfilter.activity.GlobalFilterActivity;
import com.selvimex.service.R;
import com.selvimex.service.ServiceActionHandler;
import com.selvimex.service.serviceorder.activity.ServiceOrderGlobalSearchActivity;
import com.selvimex.service.serviceorder.activity.ServiceOrder_template_so;
import com.selvimex.service.serviceorder.asynctask.ServiceOrderDetailsAsyncPost;
import com.selvimex.service.serviceorder.common.ServiceOrderSpecs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ServiceOrderInboxFragment extends MZInboxFragment {
	/**
	 * Role-derived user type, one of "customer", "dealer", "technician" or "company". It is set in
	 * onViewCreated from getGroupName and read by launchNew and launchNewForDealer.
	 */
	String userTypeCode;
	/**
	 * Set from the "isFromOtherSB" argument. When true, the host activity is finished after the
	 * online dealer path or the admin path launches the new-order editor.
	 */
	private boolean isFromOtherSB;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Must be set before the launch branch below, because launchNew returns at once while
		// userTypeCode is null.
		userTypeCode = getGroupName();
		// The argument bundle is read here without a null check, so this fragment expects
		// arguments to be supplied. The flag is overwritten only when the key exists; otherwise
		// the field default of false stays.
		if(getArguments().containsKey("IS_FROM_CALENDER"))
			isFromCalender = getArguments().getBoolean("IS_FROM_CALENDER", false);
		
		if(getArguments().containsKey("isFromOtherSB"))
			isFromOtherSB = getArguments().getBoolean("isFromOtherSB", false);
		
		// A selected entity id takes precedence over any new-order request. The calendar variant
		// is used when the calendar key is present, and the plain one otherwise. Only without an
		// id does a "NEW" option (any case) or an "OVERVIEW_NEW" key start a new order.
		if(getArguments().getString("SELECTED_ENTITY_ID") != null && getArguments().containsKey("IS_FROM_CALENDER"))
		{
			getDetails(getArguments().getString("SELECTED_ENTITY_ID"), getArguments().getBoolean("IS_FROM_CALENDER", false));
		}else if (getArguments().getString("SELECTED_ENTITY_ID") != null && !getArguments().containsKey("IS_FROM_CALENDER")){
			getDetails(getArguments().getString("SELECTED_ENTITY_ID"));
		}
		else if((getArguments() != null && getArguments().containsKey("SELECTED_SB_OPT") && getArguments().getString("SELECTED_SB_OPT") != null && getArguments().getString("SELECTED_SB_OPT").equalsIgnoreCase("NEW")) 
				|| getArguments().containsKey("OVERVIEW_NEW")){
			launchNew();
		}
		
		/**
		 * Refresh the inbox from the first page when the view is created for this client
		 */
		
		if(Utils.getInstance().isAClient("bluestar"))
		{
			// Forces the inherited inbox state to reload starting at page 1, for this one client
			// only.
			isInboxUpdateRequired=true;
			mPdiPageIndex = 1;
		}
		

	}

	/**
	 * Acts only when offline use is enabled for the service order block. With a row and a network
	 * connection, it offers an options dialog whose first entry downloads that row for offline
	 * use, without forcing and without progress views. Otherwise it shows the no-internet info
	 * dialog.
	 */
	@Override
	protected void showEntityOptions(final HomeList homeList, int clickedPos) {
		if(CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_ORDER")){
		if(homeList != null && ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())){
		    ServiceActionHandler.getInstance().showOptionsDialog((AppCompatActivity) getActivity(), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only choice 0 is handled; any other index closes the dialog with no action.
					switch(which){
					case 0:
						String rowEntityId = getServiceOrderId(homeList);
						downloadRecordForOffline(rowEntityId,null,null,false);
						break;
					}
				}
					});
			}else {
					CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO),
							getString(R.string
									.Msg_NoInternetConn),
							getString(R.string.MSG_OK));
			}
		}
	}
	/**
	 * Chooses how to build a new order. Dealers and technicians fetch their business entity
	 * online, fall back to the offline template when offline use is enabled, and otherwise get a
	 * no-internet dialog. A company user who is online gets the admin template. Every other case,
	 * including a customer or an offline company user, takes the offline template path without
	 * checking whether offline use is enabled.
	 */
	@Override
	public void launchNew() {
		// Guards calls made before onViewCreated has set the user type; getGroupName itself never
		// returns null.
		if (userTypeCode == null) {
			return;
		}
		// Launch new record
		boolean isInternetAvailable = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
		if ((userTypeCode.equalsIgnoreCase("dealer") || userTypeCode.equalsIgnoreCase("technician"))){
			if(isInternetAvailable)
				launchNewForDealer();
			else if(CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), "SB_SERVICE_ORDER")){			 
				launchNewForDealerOffline();
			}
			else{
				 showNoInternetDialog();
			}
				
		}
		else if(userTypeCode.equalsIgnoreCase("company") && isInternetAvailable){
			launchNewForAdmin();
		}else{
			launchNewForDealerOffline();
		}
	}

	/**
	 * Builds a draft order from the bundled template, with the session business entity as both
	 * provider and requester, then opens the editor. It needs meta: the in-memory summary meta is
	 * preferred, then the meta stored in the local database. If neither exists, a dialog is shown
	 * and nothing is launched.
	 */
	private void launchNewForDealerOffline(){
		String mNewEntityCreationJson =  CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_new.json");
		ServiceEntity entity = new Gson().fromJson(mNewEntityCreationJson, ServiceEntity.class);

		entity.setEntityType("ServiceOrder");
		entity.setEntityStatus("Draft");
		// The created date uses the locale's date format, not a fixed pattern.
		entity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
		entity.setEntityCategory("Payment");
		entity.setCurrencyCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
				.getTenant().getCurrencyCode());

		ServiceEntityProvider provider = entity.getProvider();
		// Provider and requester are stamped only if the template defines them; a template without
		// one leaves it null.
		if (provider != null) {
			provider.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
					.getBusinessEntity().getCode());
			provider.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
					.getBusinessEntity().getTypeCode());
		}
		entity.setProvider(provider);

		ServiceEntityRequester requester = entity.getRequester();
		if (requester != null) {
			requester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
					.getBusinessEntity().getCode());
			requester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
					.getBusinessEntity().getTypeCode());
		}
		entity.setRequester(requester);
		String meta = null;
		String entityJson = new Gson().toJson(entity);
		Intent intent = new Intent((AppCompatActivity) getActivity(), ServiceOrder_template_so.class);
		// The order JSON travels through the shared data controller rather than as an intent
		// extra, so it must be set before the editor starts.
		MZDataController.getInstance().setServiceOrderDomain(entityJson);
		OfflineDataHelper helper =new OfflineDataHelper();
		 // The stored meta key is the block's meta storage name plus "_META_JSON". It is read even
		 // when the in-memory meta will win, and it matters only when that meta is null.
		 meta = helper.getEntityFromDB((AppCompatActivity)getActivity(), Utils.getInstance().getMetaStorageName((AppCompatActivity) getActivity(),ServiceOrderSpecs.SB_NAME)+"_META_JSON");
		if(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj != null)
			intent.putExtra("META_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj));
		else if(meta == null || meta.isEmpty())
		{
			showOfflineMetaNotAvailableDialog();
			return;
		}
		else
			intent.putExtra("META_JSON", meta);
		intent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().compStyle));
		intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_domain.json"));
		intent.putExtra("IS_NEW", true);
		// STATUS_CODE is "Draft" here, taken from the entity just stamped.
		intent.putExtra("STATUS_CODE", entity.getEntityStatus());
		getActivity().startActivity(intent);
	}

	/**
	 * Opens a row in the editor, taking the id from the row's master id attribute. An empty id,
	 * which getServiceOrderId returns when there is none, is skipped so no request is sent.
	 * ServiceOrderDetailsTaskListener handles the result.
	 */
	@Override
	public void getDetails(HomeList homelist) {
		String rowEntityId = getServiceOrderId(homelist);
		if (rowEntityId != null && !rowEntityId.isEmpty()) {
			// Runs on the thread pool executor so the request proceeds in parallel with other
			// tasks instead of queuing behind them on the serial default.
			new ServiceOrderDetailsAsyncPost((AppCompatActivity) getActivity(),
					rowEntityId, new Bundle(), ServiceOrderDetailsTaskListener)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * Downloads one service order for offline use through the master data handler, passing
	 * isForceDownload straight through. The activity comes from the shared ServiceOrderSpecs
	 * instance rather than getActivity. A null id skips the download, but an empty id does not.
	 * The views are updated only when an icon view is given, and then the progress bar must be
	 * non-null too.
	 */
	private void downloadRecordForOffline(final String id,final ProgressBar showDownloadProgrss,final TextView showDownloadIcon,final boolean isForceDownload) {
	   final AppCompatActivity activity = ServiceOrderSpecs.getInstance().activityInstance;
		if(id != null)
			MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, id, "SB_SERVICE_ORDER", new DownloadListener() {
			
				@Override
				public void onDownloadStarted() {
					if(showDownloadIcon != null){
						showDownloadIcon.setVisibility(View.INVISIBLE);
						showDownloadProgrss.setVisibility(View.VISIBLE);
					}
					System.out.println("ZED support record download started id :"+id);
				}
				
				@Override
				public void onDownloadProgress(Integer progress) {
				}
				
				@Override
				public boolean onDownloadCompleted(boolean success, Object ob) {
					// Switches back from the progress bar to the icon, then shows a done glyph in
					// the completed colour or a retry glyph in the failed colour.
					if(showDownloadIcon != null){
						showDownloadIcon.setVisibility(View.VISIBLE);
						showDownloadProgrss.setVisibility(View.INVISIBLE);
						if(success){
							showDownloadIcon.setTextColor(activity.getResources().getColor(com.selvimex.androidutils.R.color.download_complete));
							showDownloadIcon.setText(activity.getResources().getString(com.selvimex.androidutils.R.string.ICON_DOWNLOAD_DONE));
						}
						else {
							showDownloadIcon.setTextColor(activity.getResources().getColor(com.selvimex.androidutils.R.color.download_failed));
							showDownloadIcon.setText(activity.getResources().getString(com.selvimex.androidutils.R.string.download_retry_icon));
						}
					}
					// The list is refreshed whether or not the download succeeded, and the success
					// flag is returned to the handler unchanged.
					updateAdapter();
					return success;
				}
			},isForceDownload);
		
	}

	/**
	 * Sends the same request as the row variant but takes the id directly. It checks only for
	 * null, so an empty id is still sent.
	 */
	public void getDetails(String rowEntityId) {
		if (rowEntityId != null) {
			new ServiceOrderDetailsAsyncPost((AppCompatActivity) getActivity(),
					rowEntityId, new Bundle(), ServiceOrderDetailsTaskListener)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * The editor's calendar flag is not taken from this parameter. The listener reads it from the
	 * isFromCalender field, which onViewCreated sets from the same argument before calling this.
	 */
	public void getDetails(String rowEntityId,boolean isFromCalender) {
		if (rowEntityId != null) {
			Bundle mBundle = new Bundle();
			new ServiceOrderDetailsAsyncPost((AppCompatActivity) getActivity(),
					rowEntityId, mBundle, ServiceOrderDetailsTaskListener)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	/**
	 * Defaults to false and is set in onViewCreated only when the calendar key is present. The
	 * details listener forwards it to the editor as IS_FROM_CALENDER.
	 */
	boolean isFromCalender=false;
	 /**
	  * Shared by all three getDetails overloads. Only completion is handled; the start and
	  * progress callbacks do nothing.
	  */
	 ProgressAsyncTaskListener ServiceOrderDetailsTaskListener = new ProgressAsyncTaskListener() {
		@Override
		public void OnTaskStarted() {
		}

		@Override
		public void OnTaskInProgress(int percent) {

		}

		@Override
		public void OnTaskCompleted(MizeResponse mizeResponse, ProgressDialog pd) {
			Log.e("DONE", String.valueOf(mizeResponse));
			// Keeps the progress dialog visible while the editor intent is built. It is dismissed
			// at the end whether the launch succeeds, fails or throws.
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}

			try {

				if (mizeResponse != null && mizeResponse.getMeta() != null) {
					// Display the result of Operation
					Gson gson = new Gson();
					if (mizeResponse.getMeta().getStatus()
							.equalsIgnoreCase("SUCCESS")) {
						// Only the first returned item is used. An empty list throws an index
						// error that the catch below swallows, so nothing opens.
						if (mizeResponse.getItems() != null) {
							String json1 = gson.toJson(mizeResponse.getItems()
									.get(0));
							Intent priceIntent = new Intent(
									(AppCompatActivity) getActivity(),
									ServiceOrder_template_so.class);

							MZDataController.getInstance()
									.setServiceOrderDomain(json1);

							priceIntent
									.putExtra("META_JSON", new Gson()
											.toJson(ServiceOrderSpecs
													.getInstance().serviceOrderMetaSummeryObj));

							priceIntent.putExtra("BRANDING_JSON", new Gson()
									.toJson(ServiceOrderSpecs
											.getInstance().compStyle));

							priceIntent.putExtra("IS_NEW", false);
							priceIntent.putExtra("IS_FROM_CALENDER", isFromCalender);
							priceIntent.putExtra(
									"TEMPLATE_JSON_OBJ",
									CommonUtilities.getInstance()
											.getJsonFromLoaddedAssets(
													(AppCompatActivity) getActivity(),
													"service_order_domain.json"));
							
							// The first item is parsed back into a ServiceEntity only to read its
							// status for STATUS_CODE.
							com.selvimex.domain.serviceentity.ServiceEntity entity = new Gson().fromJson(json1, com.selvimex.domain.serviceentity.ServiceEntity.class);
							
							// Application messages from a successful response are turned into an
							// error map and passed on as JSON.
							priceIntent.putExtra("ERR_MAP", new Gson().toJson(createErrorMsgMap(mizeResponse.getMeta().getAppMessages())));
							priceIntent.putExtra("STATUS_CODE", entity.getEntityStatus());
							getActivity().startActivity(priceIntent);
						}
					} else {
						// A non-SUCCESS status is reported through handleFailureData using the
						// serialized meta.
						handleFailureData(gson.toJson(mizeResponse.getMeta()));
					}
				}
			} catch (Exception e) {
				// Exceptions are logged and dropped, and control still reaches the dialog
				// dismissal below.
				e.printStackTrace();
			}

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

		}
	};

	/**
	 * With the global search feature enabled, opens the shared search screen limited to this
	 * block. Otherwise it opens the service order search screen, passing the current inbox card
	 * configuration as JSON.
	 */
	@Override
	protected void launchGlobalSearch() {

		if (AccessControlManager.getInstance().isFeatureIncluded(
				(AppCompatActivity) getActivity(),
				"ENABLE_GLOBAL_SEARCH_IN_SB")) {
			Intent intent = new Intent((AppCompatActivity) getActivity(),
					GlobalSearchResultDisplayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("selectedSmartBlock",
					"SB_SERVICE_ORDER");
			bundle.putString("type_of_search", "global_search");
			intent.putExtras(bundle);
			// The static target block is set before startActivity so the search screen can read it
			// when it starts.
			GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_SERVICE_ORDER";
			startActivity(intent);
		} else {
			Intent intent = new Intent((AppCompatActivity) getActivity(),
					ServiceOrderGlobalSearchActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type_of_search", "global_search");
			bundle.putString("entityName", "ServiceOrder");
			bundle.putString("sb_name", getActivity().getString(R.string.sb_name));
			bundle.putString("INBOX_JSON",
					new Gson().toJson(inboxCardObject));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/***
	 * 
	 * Returns the master id of the service order from the row attributes,
	 * or an empty string when none is found.
	 */
	private String getServiceOrderId(HomeList homeList) {
		// Never returns null. A row with no attributes or no "master_Id" (any case) gives an empty
		// string, which passes the offline download's null check. The first matching attribute wins.
		String rowEntityId = "";
		if (homeList != null && homeList.getAttributes() != null) {

			Attributes[] attributesArray = homeList.getAttributes();

			for (Attributes attributes : attributesArray) {
				if (attributes.getName().equalsIgnoreCase("master_Id"))
					return attributes.getValue();
			}
		}
		return rowEntityId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the shared calendar flag on the common utilities each time this screen returns to
		// the front.
		CommonUtilities.getInstance().isFromCalendar=false;
		
	}
	/**
	 * Replaces any inherited menu items with the inbox menu and wires the search and filter icons
	 * in their action views. When a global filter is applied, the filter icon takes the selected
	 * colour and the search icon switches to the applied-filter glyph at size 22. Otherwise the
	 * filter icon takes the unselected colour and the search icon shows the plain search glyph at
	 * size 18.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.mzinbox_menu, menu);
		LinearLayout mGlobalSearchContaner = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
		LinearLayout mProductFilterContainer = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();
		 globalSearchIcon = (TextView) mGlobalSearchContaner.findViewById(R.id.text_search_icon);
		globalSearchIcon.setTypeface(typeFace);
		globalSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchGlobalSearch();
			}
		});
		
		 globalFilterIcon  = (TextView)mProductFilterContainer.findViewById(R.id.button_filter);
		globalFilterIcon.setTypeface(typeFace);
		// The filter icon starts hidden, and nothing in this method makes it visible again; the
		// feature check below can only hide it.
		globalFilterIcon.setVisibility(View.GONE);
		globalFilterIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalFilterActivity.class);
				startActivity(intent);
			}
		});
		// A missing filter model counts as no filter applied.
		GlobalFilterModel globalFilterModel = GlobalFilterDetails.getInstance().getGlobalFilterModel();
		boolean isFilterApplied = false;
		if(globalFilterModel != null){
			isFilterApplied = globalFilterModel.getIsFilterApplied();
		}

		if (isFilterApplied){
			globalFilterIcon.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.product_filter_selected_color));
			globalSearchIcon.setText(((AppCompatActivity)getActivity()).getResources().getText(R.string.icon_product_filter_applied));
			globalSearchIcon.setTextSize(22.0f);
		}
		else{
			globalFilterIcon.setTextColor(((AppCompatActivity)getActivity()).getResources().getColor(R.color.product_filter_unselected_color));
			globalSearchIcon.setText(((AppCompatActivity)getActivity()).getResources().getText(R.string.GLOBAL_SEARCH_IMAGE));
			globalSearchIcon.setTextSize(18.0f);
		}
		if(!AccessControlManager.getInstance().isFeatureIncluded(((AppCompatActivity) getActivity()), "FEATURE_GLOBAL_PRODUCT_FILTER"))
			globalFilterIcon.setVisibility(View.GONE);
		// branding colour change for action bar Products Filter and Search
		CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalFilterIcon);
		CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), globalSearchIcon);
		
		// Sets the inherited flag recording that this method has run.
		oncretealreadyCalled = true;

	}
	/**
	 * Parses the failure meta and joins the short description of every message, each followed by a
	 * line break. For example, "Invalid date" and "Missing model" become "Invalid date\nMissing
	 * model\n". The info dialog appears only if there is at least one message, and malformed JSON
	 * is logged and ignored.
	 */
	private void handleFailureData(String sFailureMessageList) {
		try {
			Meta metaObj = new Gson().fromJson(sFailureMessageList, Meta.class);
			String assimilatedMessages = "";
			for (int i = 0; i < metaObj.getAppMessages().size(); i++) {
				assimilatedMessages = assimilatedMessages
						+ metaObj.getAppMessages().get(i).getShortDesc() + "\n";
			}

			if (metaObj != null && metaObj.getAppMessages().size() > 0)
				CommonUtilities.getInstance().showDialog(
						(AppCompatActivity) getActivity(), null,
						getString(R.string.MSG_INFO), assimilatedMessages,
						getString(R.string.MSG_OK));

			return;
		} catch (JsonSyntaxException exception) {
			exception.printStackTrace();
		}

	}
	/**
	 * Fetches the session user's business entity, then builds a draft order filled from it and
	 * opens the editor. The request carries the session code and type code, and one tenant code
	 * also gets a different URL. If the response is missing, is not SUCCESS or has no items,
	 * nothing is launched and nothing is shown. Every exception in the callback is swallowed
	 * silently.
	 */
	private void launchNewForDealer() {

		AsyncTaskListener listener = new AsyncTaskListener() {
			@Override
			public void OnTaskStarted() {

			}

			@Override
			public void OnTaskInProgress(int percent) {

			}

			@Override
			public void OnTaskCompleted(MizeResponse mizeResponse) {

				try {

					if (mizeResponse != null && mizeResponse.getMeta() != null) {
						// Display the result of Operation
						Gson gson = new Gson();
						if (mizeResponse.getMeta().getStatus()
								.equalsIgnoreCase("SUCCESS")) {
							if (mizeResponse.getItems() != null) {
								String json1 = gson.toJson(mizeResponse
										.getItems().get(0));
								BusinessEntity entity =
										new Gson().fromJson(json1, BusinessEntity.class);
								// Uses the preferred address, then the first address, or null when
								// the entity has none. A null address leaves the template's
								// address in place.
								EntityAddress preferredAddr = getPreferredAddr(entity);
								String mNewEntityCreationJson = CommonUtilities
										.getInstance().getJsonFromLoaddedAssets(
												(AppCompatActivity) getActivity(),
												"service_order_new.json");
								ServiceEntity entity2 = new Gson().fromJson(
										mNewEntityCreationJson,
										ServiceEntity.class);

								entity2.setEntityType("ServiceOrder");
								entity2.setEntityStatus("Draft");
								entity2.setCreatedDate(DateFormatManager
										.getDateFormatForLocale(
												(AppCompatActivity) getActivity())
										.format(new Date()));
								entity2.setEntityCategory("Payment");
								entity2.setCurrencyCode(CommonUtilities
										.getInstance()
										.getUserSessionInfo(
												(AppCompatActivity) getActivity())
										.getTenant().getCurrencyCode());

								ServiceEntityProvider provider = entity2
										.getProvider();
								if (provider != null) {
									if (preferredAddr != null) {
										provider.setAddress(preferredAddr);
									}
									provider.setCode(CommonUtilities
											.getInstance()
											.getUserSessionInfo(
													(AppCompatActivity) getActivity())
											.getBusinessEntity().getCode());
									provider.setTypeCode(CommonUtilities
											.getInstance()
											.getUserSessionInfo(
													(AppCompatActivity) getActivity())
											.getBusinessEntity().getTypeCode());
									provider.setName(entity
											.getName());
									// The id is copied only if it is non-null and not blank once
									// converted to a string.
									if(entity.getId() !=null && !entity.getId().toString().trim().isEmpty())
										provider.setId(entity.getId());
								}
								
								ServiceEntityRequester requester = entity2
										.getRequester();
								if (requester != null) {
									// For one tenant code, the requester is left unfilled except
									// for a "customer" type code. Every other tenant gets the same
									// address, code, type code, name and id on the requester as on
									// the provider.
									if(CXBranding.getInstance().getCxCloudConfigSource() != null && 
											CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
											CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd"))
									{
										requester.setTypeCode("customer");
									}
									else
									{
										if (preferredAddr != null) {
											requester.setAddress(preferredAddr);
										}
										requester.setCode(CommonUtilities
												.getInstance()
												.getUserSessionInfo(
														(AppCompatActivity) getActivity())
												.getBusinessEntity().getCode());
										requester
												.setTypeCode(CommonUtilities
														.getInstance()
														.getUserSessionInfo(
																(AppCompatActivity) getActivity())
														.getBusinessEntity()
														.getTypeCode());
										
										requester.setName(entity
												.getName());
										if(entity.getId() !=null && !entity.getId().toString().trim().isEmpty())
											requester.setId(entity.getId());
									}
								}

								entity2.setRequester(requester);



								// For one tenant code, the entity's first Special-Instructions
								// reason replaces the draft's reasons. When there is none, the
								// template's reasons are kept.
								if(CXBranding.getInstance().getCxCloudConfigSource() != null && 
										CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
										CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax"))
								{
									Reason specialInstrReason = getReasons(entity);
									List<Reason> list = new ArrayList<Reason>();
									
									if(specialInstrReason != null)
									{
										list.add(specialInstrReason);
										entity2.setReasons(list);
									}
									
								}

								// For one client, a technician's new order gets a two-hour
								// schedule allocated to the session user, starting now.
								if(Utils.getInstance().isAClient("mize") && userTypeCode.equalsIgnoreCase("technician")) {
									EntitySchedule schedule = new EntitySchedule();
									List<EntityScheduleEvent> scheduleEventsList = new ArrayList<>();
									EntityScheduleEvent event = new EntityScheduleEvent();

									Calendar calendar = Calendar.getInstance();
									SimpleDateFormat dateFormatOriginal = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
									// Times are formatted in the session time zone when one is
									// set, and in the device default otherwise.
									if (CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()) != null &&
											CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone() != null &&
											!CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone().isEmpty()) {
										dateFormatOriginal.setTimeZone(TimeZone.getTimeZone(CommonUtilities.getInstance()
												.getUserSessionInfo((AppCompatActivity) getActivity()).getTimezone()));
									}

									event.setScheduledStartDate(dateFormatOriginal.format(calendar.getTime()));
									// Adds two hours by setting the hour field, and the lenient
									// calendar rolls over. A start of 10:30:00 gives an end of
									// 12:30:00, and 23:15:00 gives 01:15:00 the next day.
									calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
											calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY) + 2,
											calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
									event.setScheduledEndDate(dateFormatOriginal.format(calendar.getTime()));

									scheduleEventsList.add(event);
									schedule.setType("Schedule");
									schedule.setStatus("Scheduled");
									schedule.setEntityType("ServiceOrder");
									schedule.setEntityStatus("Allocated");
									schedule.setHours("2");
									schedule.setMinutes("0");

									// The session user id must parse as a long. Otherwise the
									// outer catch swallows the exception and no editor opens.
									schedule.setUserId(Long.parseLong(CommonUtilities.getInstance()
											.getUserSessionInfo((AppCompatActivity) getActivity()).getId()));
									schedule.setResourceUserId(Long.parseLong(CommonUtilities.getInstance()
											.getUserSessionInfo((AppCompatActivity) getActivity()).getId()));

									schedule.setBusinessEntityCode(CommonUtilities.getInstance()
											.getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
									schedule.setBusinessEntityTypeCode(CommonUtilities.getInstance()
											.getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());

									schedule.setScheduleEvents(scheduleEventsList);
									// Appends to any schedules already in the template, creating
									// the list first if it is null.
									if(entity2.getSchedules() != null) {
										entity2.getSchedules().add(schedule);
									}else {
										entity2.setSchedules(new ArrayList<>());
										entity2.getSchedules().add(schedule);
									}
								}

								String json = new Gson().toJson(entity2);
								try {
									Intent intent = new Intent(
											(AppCompatActivity) getActivity(),
											ServiceOrder_template_so.class);
									MZDataController.getInstance()
											.setServiceOrderDomain(json);
									intent.putExtra("META_JSON",
											new Gson().toJson(ServiceOrderSpecs
													.getInstance().serviceOrderMetaSummeryObj));
									intent.putExtra("BRANDING_JSON", new Gson().toJson(
											ServiceOrderSpecs.getInstance().compStyle));
									intent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities
											.getInstance()
											.getJsonFromLoaddedAssets(
													(AppCompatActivity) getActivity(),
													"service_order_domain.json"));

									intent.putExtra("IS_NEW", true);
									intent.putExtra("STATUS_CODE", entity2.getEntityStatus());
									getActivity().startActivity(intent);
								}finally {
									if(isFromOtherSB)
										getActivity().finish();
								}
							}
						}
					}
				} catch (Exception e) {

				}

			}
		};
		Bundle mBundle = new Bundle();
		mBundle.putString("CODE",CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()) .getBusinessEntity().getCode());
		mBundle.putString("TYPE_CODE",CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity)getActivity()) .getBusinessEntity().getTypeCode());
		if(CXBranding.getInstance().getCxCloudConfigSource() != null && 
				CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
				CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("edax"))
		{
			mBundle.putString("URL", "/businessentity/basicDetails");
		}
		GetBusinessEntityAsyncPost p = new GetBusinessEntityAsyncPost(
				(AppCompatActivity) getActivity(), mBundle,
				listener);
		p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Returns the first address marked "Y" (any case) as preferred, else the first address in the
	 * list, else null. For addresses flagged N, Y, Y, the second one is returned.
	 */
	private EntityAddress getPreferredAddr(BusinessEntity entity) {
		
		EntityAddress addr = null;
		
		if(entity != null && entity.getAddresses() != null && entity.getAddresses().size() > 0) {
			for (BusinessEntityAddress ba : entity.getAddresses()) {
				if("Y".equalsIgnoreCase(ba.getIsPreferred())) {
					return ba.getEntityAddress();
				}	
			}
			return entity.getAddresses().get(0).getEntityAddress();
		}
		
		return addr;
	}
	
	/**
	 * Returns the first reason whose type equals "Special-Instructions" in any case, or null when
	 * there are no reasons or none match.
	 */
	private Reason getReasons(BusinessEntity entity) {
		
		if(entity != null && entity.getReasons() != null && entity.getReasons().size() > 0) {
			
			for (Reason reason : entity.getReasons()) {

				if(reason.getReasonType().equalsIgnoreCase("Special-Instructions"))
				{
					return reason;
				}
				
			}
			return null;

		}
		
		return null;
		
	}
	/**
	 * Runs the inherited handling first, then forces a fresh download of the row, using the row's
	 * own progress bar and icon for feedback.
	 */
	@Override
	public void onDownloadClicked(String MasterId,ProgressBar progress,TextView downloadIcon) {
		super.onDownloadClicked(MasterId, progress,downloadIcon);
		downloadRecordForOffline(MasterId,progress,downloadIcon,true);
	}
	
	/**
	 * Builds a draft from the bundled template without filling provider or requester, then opens
	 * the editor with the in-memory meta. When the host came from another block, it is finished
	 * afterwards, even if the launch throws.
	 */
	private void launchNewForAdmin() {
		String mNewEntityCreationJson = CommonUtilities.getInstance()
				.getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "service_order_new.json");
		ServiceEntity entity = new Gson().fromJson(mNewEntityCreationJson, ServiceEntity.class);

		entity.setEntityType("ServiceOrder");
		entity.setEntityStatus("Draft");
		entity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));

		entity.setEntityCategory("Payment");
		entity.setCurrencyCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity())
				.getTenant().getCurrencyCode());
		

		String json = new Gson().toJson(entity);
		try {
			Intent intent = new Intent((AppCompatActivity) getActivity(), ServiceOrder_template_so.class);
			MZDataController.getInstance().setServiceOrderDomain(json);
			intent.putExtra("META_JSON",
					new Gson().toJson(ServiceOrderSpecs.getInstance().serviceOrderMetaSummeryObj));
			intent.putExtra("BRANDING_JSON", new Gson().toJson(ServiceOrderSpecs.getInstance().compStyle));
			intent.putExtra("TEMPLATE_JSON_OBJ",
					CommonUtilities.getInstance().getJsonFromLoaddedAssets(
							(AppCompatActivity) getActivity(), "service_order_domain.json"));
			intent.putExtra("IS_NEW", true);
			intent.putExtra("STATUS_CODE", entity.getEntityStatus());
			getActivity().startActivity(intent);
		}finally {
			if(isFromOtherSB)
				getActivity().finish();

		}
	}

	/**
	 * Checks roles from lowest to highest, each match overwriting the last, so the last matching
	 * role wins. A user with both ServiceOrder_User_Save and ServiceOrder_Save gets "company".
	 * With no matching role the result is "customer", and it is never null.
	 */
	private String getGroupName() {
		String code = "customer";
		if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Customer_Save", (AppCompatActivity) getActivity()))
			code = "customer";
		if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_User_Save", (AppCompatActivity) getActivity()))
			code = "dealer";
		if(CommonUtilities.getInstance().isRoleAvailable("ServiceCalendarUser_Retrieve", (AppCompatActivity) getActivity()))
			code = "technician";
		if (CommonUtilities.getInstance().isRoleAvailable("ServiceOrder_Save", (AppCompatActivity) getActivity()))
			code = "company";
		return code;
	}
}
