/*
 * Runs the inbox screen for the inspection work queue: it opens existing records, downloads them
 * for offline use and starts new inspections. A tapped row goes through handleClick, which may ask
 * before using cellular data; goToDetails then reads id, code, status and updated date from the
 * row's attributes, and launchFormActivity opens InspectionFormActivity. The download icon runs
 * downloadForm and then downloadSyncStart, which either syncs forms that MainActivity already
 * holds or fetches the record through saveForOffline, storing the returned forms and meta. A new
 * record goes through launchNew and openNewRecord into a background task that builds a default
 * InspectionForm, refreshes the meta template in MZDataController and opens
 * InspectionEditActivity. Most shared state lives in static singletons such as MainActivity,
 * InspectionSpecs and MZDataController.
 */
package com.selvimex.pdi.fragment;

import android.app.AlertDialog;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.androidutils.offline.DownloadListener;
import com.selvimex.businessentity.BusinessEntityListener;
import com.selvimex.businessentity.RetrieveBusinessEntity;
import com.selvimex.common.InspConstants;
import com.selvimex.common.InspectionActionHandler;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.NetworkDetector;
import com.selvimex.common.SyncHelper;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.dateformat.DateFormatManager;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.businessentity.BusinessEntity;
import com.selvimex.domain.businessentity.BusinessEntityIntl;
import com.selvimex.domain.common.EntityAddress;
import com.selvimex.domain.common.EntityContact;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.inspection.Extension;
import com.selvimex.domain.inspection.ExtensionList;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.domain.inspection.InspectionFormEquipment;
import com.selvimex.domain.inspection.InspectionFormEquipmentOwner;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.dywidgets.MZDataController;
import com.selvimex.globalsearch.activity.GlobalSearchResultDisplayActivity;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.InspectionNewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.meta.activity.InspectionEditActivity;
import com.selvimex.pdi.meta.common.InspectionMetaUtils;
import com.selvimex.pdi.web.PdiDetailsAsyncTaskPost;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import models.UserSessionInfo;

import org.json.JSONObject;

public class WorkQueueFragmentMeta extends MZInboxFragment {

	/**
	 * Screen tag sent as the "screenName" extra in goToDetails and put in front of the console
	 * messages on the download path.
	 */
	protected String mScreenName = "WORK_QUEUE";
	/**
	 * Group name of the logged-in user, set in onViewCreated. openNewRecord returns early while it
	 * is null, and initInspectionFormOBJ, which calls equalsIgnoreCase on it without a check, is
	 * only reached through that method.
	 */
	String userTypeCode;

	@Override
	public void launchNew() {
		// The global flag is set before either branch runs, so whichever screen opens next treats
		// the record as new.
		InspConstants.IS_IT_NEW_INSPECTION = true;

		// With the INSPECTION_WITH_META feature, a new record is built from downloaded meta.
		// Without it, the InspectionNewActivity screen opens instead.
		if (AccessControlManager.getInstance().isFeatureIncluded(MainActivity.getInstance(), "INSPECTION_WITH_META")) {
			DownloadListener downloadListener = new DownloadListener() {
				@Override
				public void onDownloadStarted() {

				}

				@Override
				public void onDownloadProgress(Integer progress) {

				}

				@Override
				public boolean onDownloadCompleted(boolean isDownloaded, Object result) {
					// Once the meta download finishes, a successful download opens the new record
					// for the current source and a failed one shows the offline-meta dialog.
					if (isDownloaded)
						openNewRecord(InspectionSpecs.getInstance().selectedSrc);
					else
						showOfflineMetaNotAvailableDialog();
					return false;
				}
			};

			// For SB_INSPECTION with cached meta, the download is skipped and the record opens
			// straight away.
			if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")) {
				if (InspectionSpecs.getInstance().isCacheAvailable()) {
					openNewRecord(InspectionSpecs.getInstance().selectedSrc);
					return;
				}
			}

			Bundle extras = new Bundle();
			// Marks the meta download as being for a new record.
			extras.putString("OVERVIEW_NEW", "NEW");

			// Only SB_INSPECTION starts a download here. For any other source without a cache,
			// this branch starts no download and opens no screen.
			if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION"))
				InspectionSpecs.getInstance().downloadRequiredMetaData((AppCompatActivity) getActivity(), extras, downloadListener);
		} else {
			Intent intent = new Intent(MainActivity.getInstance(), InspectionNewActivity.class);
			// The activity is started from MainActivity, so the result for request code 3000 goes
			// back to that activity and not to this fragment.
			MainActivity.getInstance().startActivityForResult(intent, 3000);
		}
	}

	@Override
	public void getDetails(HomeList homeList) {
		// A row tap goes through handleClick, so the connectivity and cellular checks run before
		// the form opens.
		handleClick(homeList);
	}

	@Override
	protected void launchGlobalSearch() {
		// Does nothing unless global search is enabled. The source is passed both through the
		// static smartBlockToSearch field and the "selectedSmartBlock" extra. If the source is
		// neither SB_INSPECTION nor SB_FORMS, only "type_of_search" is set.
		if (AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity) getActivity(), "ENABLE_GLOBAL_SEARCH_IN_SB")) {
			Intent intent = new Intent((AppCompatActivity) getActivity(), GlobalSearchResultDisplayActivity.class);
			Bundle b = new Bundle();
			if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")){
				GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_INSPECTION";
				b.putString("selectedSmartBlock", "SB_INSPECTION");
			} else if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {
				GlobalSearchResultDisplayActivity.smartBlockToSearch = "SB_FORMS";
				b.putString("selectedSmartBlock", "SB_FORMS");
			}
			b.putString("type_of_search", "global_search");
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		InspectionMetaUtils inspL = new InspectionMetaUtils();
		// The group name is cached here for openNewRecord and initInspectionFormOBJ.
		userTypeCode = inspL.getGroupName((AppCompatActivity) getActivity());

		isInboxLoaded = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first, so the inbox menu replaces any items added earlier instead of
		// being added to them.
		menu.clear();
		inflater.inflate(R.menu.mzinbox_menu, menu);

		LinearLayout globalSearchLayout = (LinearLayout) menu.findItem(R.id.global_search).getActionView();
		LinearLayout filterLayout = (LinearLayout) menu.findItem(R.id.search_productfilter).getActionView();

		// Both icons use the inherited typeFace. The filter icon is hidden, so only global search
		// can be reached from this menu.
		globalSearchIcon = (TextView) globalSearchLayout.findViewById(R.id.text_search_icon);
		globalSearchIcon.setTypeface(typeFace);
		globalSearchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchGlobalSearch();
			}
		});

		globalFilterIcon = (TextView) filterLayout.findViewById(R.id.button_filter);
		globalFilterIcon.setTypeface(typeFace);
		globalFilterIcon.setVisibility(View.GONE);
		CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity)getActivity(),globalSearchIcon);
		oncretealreadyCalled = true;
	}

	/**
	 * Parses a failed response body as Meta, joins the shortDesc of each app message with a
	 * trailing newline and shows the result in an info dialog; for example, messages "A" and "B"
	 * give "A\nB\n". Malformed JSON is caught and logged, and no dialog is shown.
	 */
	private void handleFailureData(String returnString) {
		try {
			Gson gson = new Gson();
			Meta meta = gson.fromJson(returnString, Meta.class);
			String errorMsg = "";
			for (int i = 0; i < meta.getAppMessages().size(); i++) {
				errorMsg = errorMsg + meta.getAppMessages().get(i).getShortDesc() + "\n";
			}
			if (meta != null && meta.getAppMessages().size() > 0) {
				CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),
						null, getString(R.string.MSG_INFO), errorMsg, getString(R.string.MSG_OK));
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the list each time the screen resumes, so changes made in the form screens
		// show up. The list view may not exist yet, hence the check.
		if (mzInboxListView != null) {
			mzInboxListView.updateInboxList();
		}
	}

	/**
	 * Only acts when online. If a cellular warning is required, Yes sets isDownloadOKWithCellular
	 * and opens the record. No clears both cellular flags and hands the row to
	 * PdiListFragment.setSelectedItem without opening it.
	 */
	public void handleClick(final HomeList homeList) {
		if (MainActivity.getMainActivityInstance().connectedToInternet()) {

			// Clients matched by isAClient skip the cellular prompt and go straight to the
			// details.
			if (NetworkDetector.isCellularNetworkNotificationRequired() && !Utils.getInstance().isAClient("bluestar")) {

				final AlertDialog alertDialog = new AlertDialog.Builder(
						(AppCompatActivity) getActivity()).create();

				LocalizationHelper localizationHelper = new LocalizationHelper();

				alertDialog.setTitle(localizationHelper.getLocaleString(
						((AppCompatActivity) getActivity()).getResources().getString(
								R.string.LOCALE_MESG_CELLULAR1),
						getActivity().getResources().getString(
								R.string.MESG_CELLULAR1)));

				alertDialog.setMessage(localizationHelper.getLocaleString(getActivity()
								.getResources().getString(R.string.LOCALE_MESG_CELLULAR2),
						getActivity().getResources().getString(
								R.string.MESG_CELLULAR2)));

				alertDialog.setButton(
						AlertDialog.BUTTON_POSITIVE,
						localizationHelper.getLocaleString(getActivity()
										.getResources()
										.getString(R.string.Label_YES),
								getActivity().getResources().getString(
										R.string.yes)),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								MainActivity.isDownloadOKWithCellular = true;
								goToDetails(null, null, null, false, homeList);

							}
						});

				alertDialog.setButton(
						AlertDialog.BUTTON_NEGATIVE,
						localizationHelper.getLocaleString(
								getActivity().getResources().getString(
										R.string.Label_NO),
								getActivity().getResources().getString(
										R.string.no)),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								MainActivity.is3GAlreadyAccepted = false;
								MainActivity.isDownloadOKWithCellular = false;
								alertDialog.dismiss();
								PdiListFragment.setSelectedItem(homeList);
							}
						});

				alertDialog.show();
			} else {
				goToDetails(null, null, null, false, homeList);
			}
		} else {
			// When offline, the check is called again and its result is ignored, so any notice to
			// the user comes from that call itself.
			MainActivity.getMainActivityInstance().connectedToInternet();
		}
	}

	@Override
	public void onDownloadClicked(String id, ProgressBar downloadProgress,
								  TextView download) {
		super.onDownloadClicked(id, downloadProgress, download);
		// An empty or missing id is only logged; no download starts.
		if (id == null || id.isEmpty()) {
			System.out.print(mScreenName
					+ " ==== inspection === id is null/empty");
		} else {
			// The icon's text is compared with the done glyph. A row already downloaded shows a
			// toast instead of downloading again.
			if (download.getText().equals(
					getResources().getString(R.string.ICON_DOWNLOAD_DONE))) {
				Toast.makeText((AppCompatActivity) getActivity(),
						"Record already downloaded", Toast.LENGTH_LONG).show();
			} else {
				downloadForm(id, downloadProgress, download);
			}
		}
	}

	/**
	 * Reads the record's values from the list item's attributes and opens the form screen.
	 */
	private void goToDetails(String id, String item_status,
							 String updated_date, boolean isComplete, HomeList homeList) {
		// The id, item_status and updated_date parameters are overwritten by matching attributes;
		// callers pass null, so any attribute that is absent stays null in the bundle. Code and
		// status name default to "". If an attribute name repeats, the last value wins.
		String master_InspectionCode = "";
		String item_status_name = "";
		for (int i = 0; i < homeList.getAttributes().length; i++) {
			if (homeList.getAttributes()[i].getName().equals("master_InspectionCode")) {
				master_InspectionCode = homeList.getAttributes()[i].getValue();
			}
			if (homeList.getAttributes()[i].getName().equals("master_Id")) {
				id = homeList.getAttributes()[i].getValue();
			}
			if (homeList.getAttributes()[i].getName().equals("master_InspectionStatusName")) {
				item_status_name = homeList.getAttributes()[i].getValue();
			}
			if (homeList.getAttributes()[i].getName().equals("master_InspectionStatus")) {
				item_status = homeList.getAttributes()[i].getValue();
			}

			if (homeList.getAttributes()[i].getName().equals("master_UpdatedDate")) {
				updated_date = homeList.getAttributes()[i].getValue();
			}
		}

		// These bundle keys are what the form screen receives as extras.
		Bundle bundle = new Bundle();
		bundle.putString("product_id", id);
		bundle.putString("master_InspectionCode", master_InspectionCode);
		bundle.putString("item_status_name", item_status_name);
		bundle.putString("screenName", mScreenName);
		bundle.putString("master_UpdatedDate", updated_date);
		bundle.putBoolean("isCompleted_required", isComplete);
		// The status is stored in MainActivity and in the static
		// FormDefinitionFragment.master_status before the launch, so the form screen can read it
		// there.
		MainActivity.getMainActivityInstance().setFormStatus(item_status);
		MainActivity.getMainActivityInstance().setFormStatusName(item_status_name);
		FormDefinitionFragment.master_status = item_status;

		launchFormActivity(bundle);
	}

	public void launchFormActivity(Bundle bundle) {
		// The sub-container id is set to the current container id before the form screen starts.
		InspectionSpecs.getInstance().setSubContainer_ID(InspectionSpecs.getActivityInstance(), InspectionSpecs.getInstance().getContainer_ID());
		Intent intent = new Intent(MainActivity.getInstance(), InspectionFormActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows the same cellular consent prompt as handleClick, but on the InspectionSpecs activity.
	 * Yes continues to downloadSyncStart; No clears the flags. The dialog is only shown while that
	 * activity is alive and not finishing; otherwise nothing happens and the download icon stays
	 * as it is.
	 */
	public void downloadForm(final String formID,
							 final ProgressBar downloadProgrss, final TextView downloadIcon) {
		if (NetworkDetector.isCellularNetworkNotificationRequired()) {
			final AlertDialog alertDialog = new AlertDialog.Builder(
					InspectionSpecs.getActivityInstance()).create();

			LocalizationHelper localizationHelper = new LocalizationHelper();

			alertDialog.setTitle(localizationHelper.getLocaleString(
					InspectionSpecs.getActivityInstance().getResources()
							.getString(R.string.LOCALE_MESG_CELLULAR1),
					InspectionSpecs.getActivityInstance().getResources()
							.getString(R.string.MESG_CELLULAR1)));

			alertDialog.setMessage(localizationHelper.getLocaleString(InspectionSpecs.getActivityInstance()
							.getResources().getString(R.string.LOCALE_MESG_CELLULAR2),
					InspectionSpecs.getActivityInstance().getResources()
							.getString(R.string.MESG_CELLULAR2)));

			alertDialog.setButton(
					AlertDialog.BUTTON_POSITIVE,
					localizationHelper.getLocaleString(InspectionSpecs.getActivityInstance()
									.getResources()
									.getString(R.string.Label_YES),
							InspectionSpecs.getActivityInstance().getResources()
									.getString(R.string.yes)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							MainActivity.isDownloadOKWithCellular = true;

							downloadSyncStart(formID, downloadProgrss,
									downloadIcon);

						}
					});

			alertDialog.setButton(
					AlertDialog.BUTTON_NEGATIVE,
					localizationHelper.getLocaleString(InspectionSpecs.getActivityInstance()
									.getResources()
									.getString(R.string.Label_NO),
							InspectionSpecs.getActivityInstance().getResources()
									.getString(R.string.no)),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							MainActivity.isDownloadOKWithCellular = false;
							MainActivity.is3GAlreadyAccepted = false;
							alertDialog.dismiss();
						}
					});
			if (InspectionSpecs.getActivityInstance() != null
					&& !InspectionSpecs.getActivityInstance().isFinishing()) {
				alertDialog.show();
			}
		} else {
			// Off cellular the earlier acceptance is reset, so a later cellular download asks
			// again.
			MainActivity.is3GAlreadyAccepted = false;
			downloadSyncStart(formID, downloadProgrss, downloadIcon);
		}
	}

	/**
	 * Swaps the download icon for the progress bar, then either syncs a local copy of the forms or
	 * fetches the record from the server.
	 */
	public void downloadSyncStart(String formID,final ProgressBar downloadProgrss,final TextView downloadIcon) {
		downloadIcon.setVisibility(View.GONE);
		downloadProgrss.setVisibility(View.VISIBLE);

		InspectionForm[] forms = getSavedForm(formID);

		if (forms != null) {
			MainActivity.is3GAlreadyAccepted = true;// since data is present dont ask 3g caution
			SyncHelper.syncAll(InspectionSpecs.getActivityInstance(),
					forms,"inbox_screen");
		} else {

			// saveForOffline returns only whether storage was enough. The no-internet dialog
			// therefore appears when space is enough but the device is offline: saveForOffline
			// restores the icon and returns true, and the dialog shows. With low storage, only the
			// storage warning appears.
			if (saveForOffline(formID, downloadProgrss, downloadIcon)
					&& !MainActivity.getMainActivityInstance()
					.connectedToInternet())
				MizeUtil.showDialog(
						InspectionSpecs.getActivityInstance(),
						InspectionSpecs.getActivityInstance().getResources()
								.getString(R.string.internetconnection_info),
						LocalizationHelper
								.getLabelDisplayValue(InspectionSpecs.getActivityInstance()
										.getResources()
										.getString(R.string.Msg_NoInternetConn)));

		}
	}

	/**
	 * Looks up a record among MainActivity's saved entries. Each entry is cast to InspectionForm[]
	 * and matched on the string id of its first form. Any exception, such as a bad cast or an
	 * empty array, is logged and gives null.
	 */
	private InspectionForm[] getSavedForm(String itemId) {
		InspectionForm[] forms = null;
		try {
			ArrayList<Object> saveForms = MainActivity
					.getMainActivityInstance().getForms();

			for (int x = 0; x < saveForms.size(); x++) {
				forms = (InspectionForm[]) saveForms.get(x);
				String id = String.valueOf(forms[0].getId());
				if (id.equals(itemId)) {
					return forms;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Starts a download only when there is enough storage and an internet connection, running
	 * PdiDetailsAsyncTaskPost on the shared thread pool. The return value is the storage result,
	 * not whether the download started or succeeded.
	 */
	public boolean saveForOffline(final String formID,
								  final ProgressBar downloadProgrss, final TextView downloadIcon) {
		boolean space = getStorage();
		final ConnectionManager connManager = ConnectionManager.getInstance();
		if (space && connManager.isInternetAvailable(MainActivity.getInstance())) {
			new PdiDetailsAsyncTaskPost(MainActivity.getInstance(), formID, "download_type") {

				@Override
				public void onPostExecute(String result) {
					// On success: the dialog is dismissed, the icon restored and isTryAgainPressed
					// cleared. The body is then read as an object whose "items" array holds the
					// forms and whose "meta" holds Meta. Forms are saved first, then the meta,
					// keyed by the first form's id, and then offline data download and an adapter
					// refresh follow. A parse error is logged, so forms may be saved while the
					// meta is not.
					if (checkForSuccess()) {
						Log.e("onPostExecute",
								"onPostExecute " + "method");
						try {
							progress.dismiss();
							System.out.print(mScreenName
									+ " ==== inspection record download === success");
							downloadProgrss.setVisibility(View.GONE);
							downloadIcon.setVisibility(View.VISIBLE);
							MainActivity.isTryAgainPressed = false;

							try {
								String jsonString = mReturnString;
								Gson gson = new Gson();
								JSONObject jsonObject = new JSONObject(jsonString);
								InspectionForm[] form = gson.fromJson(jsonObject.get("items").toString(), InspectionForm[].class);
								MainActivity.getMainActivityInstance().saveFormToDB(form, true);
								System.out.println("saveFormToDB --> workqueuefragment");
								Meta metaObj = new Gson().fromJson(jsonObject.get("meta").toString(), Meta.class);
								MainActivity.getMainActivityInstance().saveMetaToDB(metaObj, form[0].getId().toString());
								SyncHelper.downloadDataForOffline(form, "download_type");
								updateAdapter();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							Log.e("onPostExecute",
									e.getMessage());
						}
					} else {
						// On failure the server messages are shown through handleFailureData. The
						// finally block always hides the dialog and restores the icon, even when
						// parsing throws.
						Meta meta = null;
						try {
							if (mReturnString != null) {
								meta = new Gson().fromJson(mReturnString, Meta.class);
								handleFailureData(mReturnString);
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (progress.isShowing()) {
								progress.dismiss();
							}
							downloadProgrss.setVisibility(View.GONE);
							downloadIcon.setVisibility(View.VISIBLE);
						}
					}
				}
			}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
		} else {
			downloadProgrss.setVisibility(View.GONE);
			downloadIcon.setVisibility(View.VISIBLE);
		}
		return space;
	}

	/**
	 * Compares free storage from calucluateStorage with PdiListFragment.STORAGE_LIMIT. Below the
	 * limit it shows a warning and returns false; a value equal to the limit counts as enough.
	 */
	private boolean getStorage() {
		double memory = MizeUtil.calucluateStorage();
		if (memory < PdiListFragment.STORAGE_LIMIT) {
			MizeUtil.showDialog(MainActivity.getInstance(), R.string.warning,
					R.string.deleteSavedPDI);
			return false;
		}
		return true;
	}

	/**
	 * Dealers and technicians open a new record when online. Offline, they see the no-internet
	 * dialog only when offline mode is off for the source; when it is on, nothing opens here.
	 * Company users open only when online, and other groups do nothing.
	 */
	private void openNewRecord(String selectedSrc){
		if(userTypeCode != null) {
			boolean internetAvailable = ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity());
			if (userTypeCode.equalsIgnoreCase("dealer") || userTypeCode.equalsIgnoreCase("technician")) {
				if (internetAvailable) {
					launchNewForDealer(selectedSrc);
				} else {
					if (!CouchbaseHandler.getInstance().isOfflineEnableForSB((AppCompatActivity) getActivity(), selectedSrc)) {
						showNoInternetDialog();
					}
				}
			} else if (userTypeCode.equalsIgnoreCase("company") && internetAvailable) {
				launchNewForDealer(selectedSrc);
			}
		}
	}

	/**
	 * Builds the new record in the background behind a spinner the user cannot cancel, then opens
	 * InspectionEditActivity with the meta, branding and template JSON, IS_NEW and the status
	 * code. A failure to set up the task is caught and logged.
	 */
	private void launchNewForDealer(final String selectedSrc) {
		try {
			AsyncTask<Void, Void, Void> executeNewApp = new AsyncTask<Void, Void, Void>() {
				ProgressDialog tempProgressDialog;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Falls back to the resource string when no localized loading text exists.
					String loadnmsg = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();
					tempProgressDialog = new ProgressDialog(MainActivity.getInstance());
					if (loadnmsg == null) {
						tempProgressDialog.setMessage(getResources().getString(R.string.msg_loading));
					} else {
						tempProgressDialog.setMessage(loadnmsg);
					}
					tempProgressDialog.setIndeterminate(false);
					tempProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					tempProgressDialog.setCancelable(false);
					// The spinner is only shown while MainActivity is not finishing, since a
					// dialog on a finishing activity fails to attach to a window.
					if (tempProgressDialog != null && !MainActivity.getInstance().isFinishing()) {
						tempProgressDialog.show();
					}
				}

				@Override
				protected Void doInBackground(Void... voids) {
					// The form is registered with MainActivity first because setDefaultValues
					// reads it from there. It is read back afterwards to serialize what
					// setDefaultValues filled in.
					InspectionForm form = new InspectionForm();
					MainActivity.getMainActivityInstance().setInspectionForm(form);
					setDefaultValues(true);
					form = MainActivity.getMainActivityInstance().getInspectionForm();
					String jsonString = new Gson().toJson(form);
					InspectionMetaUtils inspectionMetaUtils = new InspectionMetaUtils();
					// The template is refreshed from the form JSON, then the form and the updated
					// section groups are published to MZDataController for the edit screen.
					inspectionMetaUtils.updateMetaTemplate(jsonString, InspectionSpecs.getInstance().inspectionMetaSummaryObj);
					MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(form));
					MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspectionMetaUtils.getUpdSGArr()));
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					Intent intent = new Intent(MainActivity.getInstance(), InspectionEditActivity.class);
					String inspMetaSummaryJson = new Gson().toJson(InspectionSpecs.getInstance().inspectionMetaSummaryObj);
					intent.putExtra("META_JSON", inspMetaSummaryJson);
					String branding = new Gson().toJson(InspectionSpecs.getInstance().compStyle);
					intent.putExtra("BRANDING_JSON", branding);
					// The summary template comes from the bundled asset file named here.
					String inspTemplateJson = CommonUtilities.getInstance().getJsonFromLoaddedAssets(MainActivity.getInstance(), "inspection_summary_domain.json");
					intent.putExtra("TEMPLATE_JSON_OBJ", inspTemplateJson);
					// The spinner is dismissed before the edit activity starts.
					if (tempProgressDialog != null && tempProgressDialog.isShowing()) {
						tempProgressDialog.dismiss();
					}
					intent.putExtra("IS_NEW", true);
					// After setDefaultValues this is the draft status.
					String formStatus=MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();
					intent.putExtra("STATUS_CODE", formStatus);
					MainActivity.getInstance().startActivity(intent);
				}
			};
			executeNewApp.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the new form in place. It creates the requestor and owner through
	 * initInspectionFormOBJ, then sets status, date, category, inspector and requestor data, and
	 * adds placeholder objects. Any exception is logged and leaves the form partly filled. For
	 * non-dealers, initInspectionFormOBJ has already published meta sections before these defaults
	 * are set; launchNewForDealer publishes them again afterwards.
	 */
	private void setDefaultValues(boolean isNew){
		try {
			InspectionForm inspForm = MainActivity.getMainActivityInstance().getInspectionForm();
			initInspectionFormOBJ(inspForm, isNew);

			// One tenant code gets a fixed inspection type; the null checks cover a missing cloud
			// config.
			if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
				if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd"))
					inspForm.setInspectionType("End of Line");
			}

			if (inspForm != null) {
				inspForm.setInspectionStatus(MainActivity.getInstance().getString(R.string.draft));
				// Today's date, formatted for the device locale.
				inspForm.setInspectionDate(DateFormatManager.getDateFormatForLocale(MainActivity.getInstance()).format(new Date()));

				// SB_FORMS gives the category "PDI" and SB_INSPECTION gives "InspectionForm"; for
				// any other source the category is left unset.
				if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {
					inspForm.setFormCategory("PDI");
				}else if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")) {
					inspForm.setFormCategory("InspectionForm");
				}

				inspForm.setInspectedBy(CommonUtilities.getInstance().getUserSessionInfo(InspectionSpecs.getActivityInstance()).getName());

				InspectionFormRequestor requestor = inspForm.getRequestor();
				UserSessionInfo userSessionInfo = CommonUtilities.getInstance().getUserSessionInfo(InspectionSpecs.getActivityInstance());

				if (userSessionInfo != null && userSessionInfo.getBusinessEntity() != null) {

					if (userSessionInfo.getBusinessEntity().getTypeCode() != null) {
						requestor.setTypeCode(userSessionInfo.getBusinessEntity().getTypeCode());
					}

					// Company users only get the type code on the requestor; other groups also get
					// the business entity code and name.
					if (!CommonUtilities.getInstance().getGroupName(InspectionSpecs.getActivityInstance()).equalsIgnoreCase("company")) {
						if (userSessionInfo.getBusinessEntity().getCode() != null) {
							requestor.setCode(userSessionInfo.getBusinessEntity().getCode());
						}

						// The entity name is used when it is non-empty; otherwise the first
						// international name is used, if present.
						if (userSessionInfo.getBusinessEntity().getName() != null && !userSessionInfo.getBusinessEntity().getName().isEmpty()) {
							requestor.setName(userSessionInfo.getBusinessEntity().getName());
						} else if (userSessionInfo.getBusinessEntity().getIntl() != null && userSessionInfo.getBusinessEntity().getIntl().size() > 0
								&& userSessionInfo.getBusinessEntity().getIntl().get(0).getName() != null) {
							requestor.setName(userSessionInfo.getBusinessEntity().getIntl().get(0).getName());
						}
					}
				}

				// The requestor gets empty address and contact objects when they are missing.
				if (requestor != null) {
					if (requestor.getRequestorAddress() == null) {
						requestor.setRequestorAddress(new EntityAddress());
					}

					if (requestor.getRequestorContact() == null) {
						requestor.setRequestorContact(new EntityContact());
					}
				}
				// The owner code is cleared to "". The type code comes from the catalog default
				// when the catalog_customer_type entity property exists.
				if (inspForm.getEquipmentOwner() != null) {
					inspForm.getEquipmentOwner().setCode("");
					if (InspectionSpecs.getInstance().entityProperties != null && InspectionSpecs.getInstance().entityProperties.getProperty("catalog_customer_type") != null)
						inspForm.getEquipmentOwner().setTypeCode(InspectionActionHandler.getInstance().getCatalogDefaultValue(InspectionSpecs.getInstance().entityProperties.getProperty("catalog_customer_type")));
				}
				// Each list created here holds one empty element.
				if (inspForm.getExtensionList() == null) {
					LinkedList<EntityExtension> extList = new LinkedList<>();
					extList.add(new EntityExtension());
					inspForm.setExtensionList(extList);
				}

				if (inspForm.getExtension() == null) {
					inspForm.setExtension(new EntityExtension());
				}

				if (inspForm.getInspectionEquipments() == null) {
					InspectionFormEquipment inspEq = new InspectionFormEquipment();
					inspEq.setExtension(new Extension());
					ArrayList<ExtensionList> extArr = new ArrayList<>();
					extArr.add(new ExtensionList());
					inspEq.setExtensionList(extArr);
					List<InspectionFormEquipment> equipments = new LinkedList<>();
					equipments.add(inspEq);
					inspForm.setInspectionEquipments(equipments);
					// The form-level extension is replaced again here, even if one was set a few
					// lines above.
					inspForm.setExtension(new EntityExtension());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the type code and code of the session's business entity, using "" where either is
	 * missing, and makes sure the requestor and equipment owner exist. Dealers then fetch their
	 * business entity; other groups refresh the meta sections straight away.
	 */
	public void initInspectionFormOBJ(InspectionForm inspForm, boolean isNew) {
		String requestorTypeCode = "", requestorCode = "";

		UserSessionInfo userSessionInfo = CommonUtilities.getInstance()
				.getUserSessionInfo(MainActivity.getInstance());

		if (userSessionInfo != null
				&& userSessionInfo.getBusinessEntity() != null
				&& userSessionInfo.getBusinessEntity().getTypeCode() != null) {
			requestorTypeCode = userSessionInfo.getBusinessEntity()
					.getTypeCode();
		}
		if (userSessionInfo != null
				&& userSessionInfo.getBusinessEntity() != null
				&& userSessionInfo.getBusinessEntity().getCode() != null) {
			requestorCode = userSessionInfo.getBusinessEntity().getCode();
		}

		if (inspForm != null) {
			if (inspForm.getRequestor() == null) {
				inspForm.setRequestor(new InspectionFormRequestor());
			}
			inspForm.setEquipmentOwner(inspForm.getEquipmentOwner() == null ? new InspectionFormEquipmentOwner() : inspForm.getEquipmentOwner());

			if (userTypeCode.equalsIgnoreCase("dealer")) {
				processDefaultCustomerBEReferenceBasedOnlogin(requestorTypeCode, requestorCode, isNew);
			} else {
				updateMetaSections(MainActivity.getMainActivityInstance().getInspectionForm());
			}
		}
	}

	/**
	 * Looks up the business entity by code and type code. When it arrives, it is set as the
	 * equipment owner's entity on the form MainActivity currently holds, and the meta sections are
	 * refreshed. Callers pass "" rather than null for missing values, so the lookup still runs
	 * with empty values.
	 */
	private void processDefaultCustomerBEReferenceBasedOnlogin(String typeCode, String code, boolean isNew){
		try {
			BusinessEntityListener businessEntityListener = new BusinessEntityListener() {
				@Override
				public void onBusinessEntityTaskStarted() {

				}

				@Override
				public void onBusinessEntityTaskCompleted(BusinessEntity businessEntity) {
					MainActivity.getMainActivityInstance().getInspectionForm().getEquipmentOwner().setBusinessEntity(businessEntity);
					updateMetaSections(MainActivity.getMainActivityInstance().getInspectionForm());
				}

				@Override
				public void onBusinessEntityTaskCompleted(MizeResponse response) {

				}
			};
			if ((typeCode != null && code != null)) {
				Bundle i_bundle = new Bundle();
				i_bundle.putString("code", code);
				i_bundle.putString("typeCode", typeCode);
				new RetrieveBusinessEntity(businessEntityListener).getBusinessEntity(InspectionSpecs.getActivityInstance(), i_bundle);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the form, updates the meta summary template from it, then publishes the form JSON
	 * and the updated section groups to MZDataController. Errors are logged, which can leave
	 * MZDataController only partly updated.
	 */
	private void updateMetaSections(InspectionForm inspectionForm){
		if (inspectionForm != null) {
			try {
				String jsonString = new Gson().toJson(inspectionForm);
				InspectionMetaUtils inspectionMetaUtils = new InspectionMetaUtils();
				inspectionMetaUtils.updateMetaTemplate(jsonString, InspectionSpecs.getInstance().inspectionMetaSummaryObj);
				MZDataController.getInstance().setDomObjJSonString(new Gson().toJson(inspectionForm));
				MZDataController.getInstance().setSectionGroupArr(new Gson().toJson(inspectionMetaUtils.getUpdSGArr()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This String overload does nothing; row taps are handled by the HomeList overload.
	 */
	public void getDetails(String details) {

	}

	/**
	 * Left empty, so this screen shows no per-row entity options.
	 */
	@Override
	protected void showEntityOptions(HomeList homeList, int position) {

	}

}
