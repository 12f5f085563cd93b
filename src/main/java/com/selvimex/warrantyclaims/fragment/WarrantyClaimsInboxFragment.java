/*
 * Specializes the shared inbox for warranty claims under the SB_WARRANTY smartblox. launchNew
 * builds a Draft claim from two asset JSON files and the session's business entity, then opens the
 * claim template activity in view mode as a new record. getDetails reads the claim code from a
 * card's attributes and runs WarrantyDetailsAsyncPost. Its listener opens the first returned item
 * in edit mode or shows the response's app messages. onViewCreated starts launchNew itself when
 * the arguments ask for a new record; isFromOtherSB, set just before, then makes the host activity
 * finish after the launch.
 */
package com.selvimex.warrantyclaims.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.androidutils.offline.MasterDataDownloadHandler;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntityAddress;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.domain.serviceentity.ServiceEntityRequester;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.warrantyclaims.R;
import com.selvimex.warrantyclaims.activity.WarrantyClaims_template_activity;
import com.selvimex.warrantyclaims.activity.WarrantyclaimsGlobalSearchResultsActivity;
import com.selvimex.warrantyclaims.asynctask.WarrantyDetailsAsyncPost;
import com.selvimex.warrantyclaims.common.WarrantyClaimsSpecs;
import com.selvimex.web.MizeAsyncTask;

import java.util.Date;

public class WarrantyClaimsInboxFragment extends MZInboxFragment {
	/**
	 * Set only in onViewCreated, right before launchNew reads it.
	 */
	private boolean isFromOtherSB; /*Flag to indicate if activity is from other Sb*/
	@Override
	protected void launchNew() {
		// warranty_domain.json is passed on as the template; warranty_new_domain.json is parsed as
		// the blank entity.
		String tempJsonObj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_domain.json");
		String domainJsonobj = CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_new_domain.json");
		ServiceEntity entity = new Gson().fromJson(domainJsonobj, ServiceEntity.class);
		// New claims always start as type Claim, status Draft and category Payment, dated now in
		// the locale's date format.
		entity.setEntityType("Claim");
		entity.setEntityStatus("Draft");
		entity.setCreatedDate(DateFormatManager.getDateFormatForLocale((AppCompatActivity) getActivity()).format(new Date()));
		entity.setEntityCategory("Payment");
		// The template must already contain a requester. The session's business entity must have
		// at least one address, since element 0 is read.
		ServiceEntityRequester serviceEntityRequester = entity.getRequester();
		serviceEntityRequester.setCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getCode());
		serviceEntityRequester.setTypeCode(CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getTypeCode());
		BusinessEntityAddress address = CommonUtilities.getInstance().getUserSessionInfo((AppCompatActivity) getActivity()).getBusinessEntity().getAddresses().get(0);
		serviceEntityRequester.setAddress(address.getEntityAddress());
		entity.setRequester(serviceEntityRequester);
		String domainObject = new Gson().toJson(entity).toString();
		// The finally block makes the host activity finish even if startActivity throws, once a
		// launch from another smartblox has been attempted.
		try{
			Intent refreshIntent = new Intent((AppCompatActivity) getActivity(), WarrantyClaims_template_activity.class);
			refreshIntent.putExtra("DOMAIN_OBJECT", domainObject);
			refreshIntent.putExtra("META_JSON", new Gson().toJson(WarrantyClaimsSpecs.getInstance().warrantySummaryMetaObj));
			refreshIntent.putExtra("BRANDING_JSON", new Gson().toJson(WarrantyClaimsSpecs.getInstance().compStyle));
			refreshIntent.putExtra("TEMPLATE_JSON_OBJ", tempJsonObj);
			refreshIntent.putExtra("MODE", Constants.VIEW_MODE_CONSTATNT);
			refreshIntent.putExtra("SB_NAME", "SB_WARRANTY");
			refreshIntent.putExtra("IS_NEW", true);
			// STATUS_CODE is always "Draft" here because the status was just set above.
			refreshIntent.putExtra("STATUS_CODE", entity.getEntityStatus());
			getActivity().startActivity(refreshIntent);
		}finally {
			/*If the activity is launched from other SB then the activity should be destroyed*/
			if(isFromOtherSB){
				getActivity().finish();
			}
		}
	}

	/**
	 * Passed to WarrantyDetailsAsyncPost by getDetails; only completion is acted on.
	 */
	AsyncTaskListener WarrantyDetailsTaskListener = new AsyncTaskListener() {

		@Override
		public void OnTaskStarted() {

		}

		@Override
		public void OnTaskInProgress(int percentage) {
		}

		@Override
		public void OnTaskCompleted(MizeResponse mZMizeResponse) {
			Log.e("DONE", String.valueOf(mZMizeResponse));
			if (mZMizeResponse != null) {
				try {
					// A response without meta is ignored with no message shown.
					if (mZMizeResponse.getMeta() != null) {
						//regular case success or failure
						Gson gson = new Gson();
						// A null status is treated as a failure, so its app messages are shown.
						if ("SUCCESS".equalsIgnoreCase(mZMizeResponse.getMeta().getStatus())) {
							if (mZMizeResponse.getItems() != null && !mZMizeResponse.getItems().isEmpty()) {
								// Only the first item is opened. A missing or empty list shows the
								// meta's app messages instead.
								String domainObject = gson.toJson(mZMizeResponse.getItems().get(0));
								ServiceEntity newObj = new Gson().fromJson(CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_domain.json"), ServiceEntity.class);
								ServiceEntity statusCodeObj = new Gson().fromJson(domainObject, ServiceEntity.class);
								// Existing claims open in edit mode with IS_NEW false. STATUS_CODE
								// comes from the first item's entityStatus.
								Intent refreshIntent = new Intent((AppCompatActivity) getActivity(), WarrantyClaims_template_activity.class);
								refreshIntent.putExtra("DOMAIN_OBJECT", domainObject);
								refreshIntent.putExtra("META_JSON", new Gson().toJson(WarrantyClaimsSpecs.getInstance().warrantySummaryMetaObj));
								refreshIntent.putExtra("BRANDING_JSON", new Gson().toJson(WarrantyClaimsSpecs.getInstance().compStyle));
								refreshIntent.putExtra("SB_NAME", "SB_WARRANTY");
								refreshIntent.putExtra("MODE", Constants.EDIT_MODE_CONSTATNT);
								refreshIntent.putExtra("TEMPLATE_JSON_OBJ", CommonUtilities.getInstance().getJsonFromLoaddedAssets((AppCompatActivity) getActivity(), "warranty_domain.json"));
								refreshIntent.putExtra("IS_NEW", false);
								refreshIntent.putExtra("STATUS_CODE", new Gson().fromJson(domainObject, ServiceEntity.class).getEntityStatus());
								getActivity().startActivity(refreshIntent);
							} else {
								handleFailureData(gson.toJson(mZMizeResponse.getMeta()));
							}
						} else {

							// Any status other than SUCCESS, in any letter case, shows the app
							// messages.
							handleFailureData(gson.toJson(mZMizeResponse.getMeta()));

						}
					}

				} catch (Exception e) {

					// Parse or launch failures are only printed; the user sees nothing.
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Joins each app message's short description with a newline, e.g. "A" and "B" give "A\nB\n".
	 * The dialog appears only when at least one message exists. Only JSON syntax errors are caught
	 * here; other exceptions reach the caller.
	 */
	private void handleFailureData(String metaObjj) {
		try {
			Meta meta = new Gson().fromJson(metaObjj, Meta.class);
			String appMsgShort = "";
			for (int i = 0; i < meta.getAppMessages().size(); i++) {
				AppMessage appMsgObj = meta.getAppMessages().get(i);
				appMsgShort = appMsgShort + appMsgObj.getShortDesc() + "\n";
			}
			if (meta != null && meta.getAppMessages().size() > 0) {
				CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(R.string.MSG_INFO), appMsgShort, getString(R.string.MSG_OK));
			}

		} catch (JsonSyntaxException j) {
			j.printStackTrace();
		}
	}

	@Override
	public void getDetails(HomeList obj) {
		String callId = getWarrantyId(obj);

		// A card without the code attribute yields "", so no request is sent.
		if (callId != null && !callId.isEmpty()) {
			// Runs on the shared MizeAsyncTask pool with an empty extra bundle.
			new WarrantyDetailsAsyncPost((AppCompatActivity) getActivity(), callId, new Bundle(), WarrantyDetailsTaskListener).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
		}


	}

	/*Returns the warranty id from the master_EntityCode attribute*/
	private String getWarrantyId(HomeList v) {
		// The first attribute named master_EntityCode, compared ignoring case, wins. A card with
		// null attributes or no match returns "".
		String warrantyId = "";
		if (v.getAttributes() != null)
			for (Attributes attributes : v.getAttributes()) {
				if (attributes.getName().equalsIgnoreCase("master_EntityCode")) {
					warrantyId = attributes.getValue();
					return warrantyId;
				}
			}
		return warrantyId;
	}

	@Override
	protected void launchGlobalSearch() {
		// With the feature enabled, the generic search is scoped to SB_WARRANTY. Otherwise the
		// warranty search activity receives the inbox card JSON and the title string.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
			Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("selectedSmartBlock", "SB_WARRANTY");
			bundle.putString("type_of_search", "global_search");
			intent.putExtras(bundle);
			// The static field is set as well as the extra.
			GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_WARRANTY";
			startActivity(intent);
		} else {

			Intent intent = new Intent((AppCompatActivity) getActivity(), WarrantyclaimsGlobalSearchResultsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("type_of_search", "global_search");
			bundle.putString("entityName", "Claim");
			bundle.putString("sb_name", getActivity().getString(R.string.title));
			bundle.putString("INBOX_JSON", new Gson().toJson(inboxCardObject));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Runs after the superclass call, so this inbox ends with the global filter icon hidden.
		globalFilterIcon.setVisibility(View.GONE);
	}

	@Override
	protected void showEntityOptions(HomeList v, int position) {
	}
	@Override
	public void onDownloadClicked(final String recordId, final ProgressBar downloadProgress, final TextView downloadIcon) {
		// The superclass handling runs first, then the record is downloaded with master data
		// downloaded automatically.
		super.onDownloadClicked(recordId, downloadProgress, downloadIcon);
		downloadRecordForOffline(recordId,downloadProgress,downloadIcon,true);
	}
	private void downloadRecordForOffline(final String recordId, final ProgressBar downloadProgress, final TextView downloadIcon, boolean autoDownloadMasterData) {
		// Uses the activity held by WarrantyClaimsSpecs, not this fragment's own activity.
		AppCompatActivity activity = WarrantyClaimsSpecs.getInstance().activityInstance;
		// A null id downloads nothing and leaves the icons as they were.
		if(recordId != null){
			MasterDataDownloadHandler.getInstance().downloadSBRecord(activity, recordId, "SB_WARRANTY", new DownloadListener() {
				@Override
				public void onDownloadStarted() {
					downloadIcon.setVisibility(View.INVISIBLE);
					downloadProgress.setVisibility(View.VISIBLE);
					System.out.println("JORDAN warraty record download started id :"+recordId);

				}

				@Override
				public boolean onDownloadCompleted(boolean success, Object data) {

					// Restores the icon and refreshes the list whether or not the download
					// succeeded, and returns the success flag unchanged.
					downloadIcon.setVisibility(View.VISIBLE);
					downloadProgress.setVisibility(View.INVISIBLE);
					updateAdapter();
					return success;
				}

				@Override
				public void onDownloadProgress(Integer progress) {
				}
			},autoDownloadMasterData);
		}

	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if(getArguments()!=null){
			// A new record is launched when SELECTED_SB_OPT equals NEW in any case, or when
			// OVERVIEW_NEW is present with any value.
			if((getArguments().containsKey("SELECTED_SB_OPT") && getArguments().getString("SELECTED_SB_OPT")!=null && getArguments().getString("SELECTED_SB_OPT").equalsIgnoreCase("NEW")
			|| getArguments().containsKey("OVERVIEW_NEW"))) {
				if(getArguments().containsKey("isFromOtherSB")){
					// Defaults to false when the value is absent.
					isFromOtherSB = getArguments().getBoolean("isFromOtherSB",false);
				}
				launchNew();
			}
		}
	}
}
