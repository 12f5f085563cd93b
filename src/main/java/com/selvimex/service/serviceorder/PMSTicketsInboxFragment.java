/*
 * Lists PMS tickets with a checkbox on each row and creates an inspection checklist from the
 * ticked rows. getMzInboxListView hands pmsaction1Listener and the shared selectedCheckList to
 * MZCustomListView. Ticking or unticking a row adds or removes the matching HomeList, found by
 * "master_EntityCode". The create_check_list menu item first runs isSimilarCheckList. If that
 * passes, createCheckList posts the rows' master_Id values to "/bulkUpdate/inspection" through
 * OfflineSyncIntentService. A SUCCESS reply shows a dialog; pressing OK refreshes the list, opens
 * the returned inspection and empties the selection.
 */
package com.selvimex.service.serviceorder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.common.MZCustomListView;
import com.selvimex.common.SBNavUtils;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.bulkUpdate.BulkUpdate;
import com.selvimex.domain.home.HomeList;
import com.selvimex.dywidgets.MZInboxListView;
import com.selvimex.parser.JSONParser;
import com.selvimex.service.R;
import com.selvimex.syncengine.OfflineSyncIntentService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PMSTicketsInboxFragment extends MZInboxFragment {
	/**
	 * Created on the first checklist request and reused afterwards; the result receiver dismisses
	 * it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Ticked rows. The same instance goes into MZCustomListView, so the list view and this
	 * fragment see one selection, which is cleared after a checklist is created.
	 */
	private List<HomeList> selectedCheckList = new ArrayList<>();

	public PMSTicketsInboxFragment() {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates without clearing first, so the PMS items are added to whatever the menu already
		// holds.
		inflater.inflate(R.menu.pms_inbox_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base result is ignored: true is returned only for create_check_list, false for every
		// other item.
		super.onOptionsItemSelected(item);
		if (item.getItemId() == R.id.create_check_list) {
			// An empty selection only shows a toast; no validation runs and no request is sent.
			if (selectedCheckList != null && selectedCheckList.size() > 0) {
				if (isSimilarCheckList())
					createCheckList();
			} else {
				String msg = "Please select at least one record";
				Toast toast = Toast.makeText((AppCompatActivity) getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		// With rows still ticked, the loaded flag is set before super.onResume(), so it is already
		// in place when the base class resumes.
		if (selectedCheckList != null && selectedCheckList.size() > 0) {
			isInboxLoaded = true;
		}
		super.onResume();
		if (textView_inboxTitle != null) {
			textView_inboxTitle.setText("PMS Tickets");
		}

		if (textView_smartBloxIcon != null) {
			textView_smartBloxIcon.setText(
					getResources().getString(R.string.PMSTickets_icon));
		}

	}

	@Override
	protected void launchNew() {

	}

	@Override
	protected void launchGlobalSearch() {

	}

	@Override
	protected void showEntityOptions(HomeList item, int position) {

	}



	private void createCheckList() {
		try {
			// Request body example: two ticked rows with master_Id 101 and 102 give
			// {"entityType":"ServiceOrder","entityIds":["101","102"]}. The selection is non-empty
			// on this path, so the array is never null here.
			JSONObject obj = new JSONObject();
			obj.put("entityType", "ServiceOrder");
			JSONArray jsonArray = getEntityIdJsonArray(selectedCheckList);
			if (jsonArray != null) {
				obj.put("entityIds", jsonArray);
			}
			System.out.println("tomo_post_string_check_list"+obj.toString());

			if (progressDialog == null)
				progressDialog = new ProgressDialog((AppCompatActivity) getActivity());


			// Uses the localised "please wait" text and falls back to R.string.msg_loading when
			// that text is null.
			String progressMessage = LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text();

			if (progressMessage == null) {
				progressDialog.setMessage(getString(R.string.msg_loading));
			}
			else
			{
				progressDialog.setMessage(progressMessage);
			}
			progressDialog.show();

			// The request goes to OfflineSyncIntentService as bundle extras, with a ResultReceiver
			// attached so the reply can come back to this fragment.
			final Intent intentService = new Intent((AppCompatActivity) getActivity(), OfflineSyncIntentService.class);
			final Bundle dataBundle = new Bundle();
			dataBundle.putString("URL", "/bulkUpdate/inspection");
			dataBundle.putString("ServiceRequestType", "POST");
			dataBundle.putString("postString", obj.toString());
			dataBundle.putBoolean("save_to_realm", false);
			// Handler() binds to the calling thread's looper, so onReceiveResult runs on the UI
			// thread and can show dialogs.
			dataBundle.putParcelable("intent_service_listener", new ResultReceiver(new Handler()) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					super.onReceiveResult(resultCode, resultData);
					// The progress dialog is dismissed for any result, including a null bundle or
					// a missing result string.
					progressDialog.dismiss();
					if (resultData != null) {
						String result = resultData.getString("intent_service_result");

						if (result != null) {
							JSONParser<MizeResponse> soParser = new JSONParser<>();
							final MizeResponse mizeResponse = soParser.covertJsonToDomain(result);
							// The status is compared with "SUCCESS" ignoring case; any other
							// status goes to showFailureDialog.
							if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
								System.out.println("tomo_create_check_list Success");

								CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Info",
										"Checklist created successfully", "OK", new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												// After OK: refresh the list, open the new
												// checklist, then empty the selection so later ticks
												// start fresh.
												updateAdapter();
												openChecklist(mizeResponse.getItems());
												if (selectedCheckList != null)
													selectedCheckList.clear();
											}

										});

							} else {
								CommonUtilities.getInstance().showFailureDialog(mizeResponse, (AppCompatActivity) getActivity());

							}
						}
					}
				}
			});
			intentService.putExtras(dataBundle);
			getActivity().startService(intentService);
		} catch (Exception e) {
			// Any exception, including one while building the JSON, is printed and stops the
			// method before startService is reached.
			e.printStackTrace();
		}

	}

	/**
	 * Only the first returned item is used. Gson serialises it and reads it back as a BulkUpdate,
	 * and its extension's extn01Long becomes the record id. For example, 5005 is passed as "5005"
	 * with type "SB_INSPECTION".
	 */
	private void openChecklist(List items) {
		if (items != null && !items.isEmpty()) {
			Gson gson = new Gson();
			Object object = items.get(0);
			BulkUpdate bulkUpdate = gson.fromJson(gson.toJson(object), BulkUpdate.class);

			if (bulkUpdate != null && bulkUpdate.getExtension() != null &&
					bulkUpdate.getExtension().getExtn01Long() != null) {
				SBNavUtils sbNavUtils = new SBNavUtils();
				sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_INSPECTION",
						"" + bulkUpdate.getExtension().getExtn01Long(), 4, "");
			}
		}
	}

	/**
	 * The checkbox tag under R.string.check_box_id holds the row's entity code. A tick adds the
	 * matching row unless contains() already finds it; an untick removes it through the HomeList
	 * overload.
	 */
	View.OnClickListener pmsaction1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view == null)
				return;
			CheckBox pmsCheckBox = (CheckBox) view;
			if (pmsCheckBox.isChecked()) {
				String entityId = pmsCheckBox.getTag(R.string.check_box_id).toString();
				HomeList item = getItem(entityId);
				if (item != null && !selectedCheckList.contains(item)) {
					selectedCheckList.add(item);
				}
				pmsCheckBox.setChecked(true);
			} else {
				String entityId = pmsCheckBox.getTag(R.string.check_box_id).toString();

				HomeList item = getItem(entityId);
				if (item != null)
					removeItemFromCheckedList(item);
			}

		}
	};



	/**
	 * Finds the item's master_EntityCode, then removes the first selected row with the same code,
	 * ignoring case, and returns. If a code appears twice in the selection, only its first entry
	 * is removed.
	 */
	private void removeItemFromCheckedList(HomeList item) {
		if (selectedCheckList != null && selectedCheckList.size() > 0) {
			if (item != null && item.getAttributes() != null && item.getAttributes().length > 0) {
				for (int k = 0; k < item.getAttributes().length; k++) {
					if (item.getAttributes()[k].getName() != null && item.getAttributes()[k].getName().equalsIgnoreCase("master_EntityCode")) {
						String itemEntityCode = item.getAttributes()[k].getValue();
						for (int i = 0; i < selectedCheckList.size(); i++) {
							HomeList homeList = selectedCheckList.get(i);
							if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
								for (int j = 0; j < homeList.getAttributes().length; j++) {
									if (homeList.getAttributes()[j].getName() != null && homeList.getAttributes()[j].getName().equalsIgnoreCase("master_EntityCode")) {
										if (itemEntityCode != null && homeList.getAttributes()[j].getValue() != null && itemEntityCode.equalsIgnoreCase(homeList.getAttributes()[j].getValue())) {
											selectedCheckList.remove(i);
											return;

										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private boolean isAllowToCheck(HomeList item) {
		if (item != null) {
			if (selectedCheckList != null && selectedCheckList.size() > 0) {
				selectedCheckList.get(0);
			}
		}
		return false;
	}

	/**
	 * Linear scan of the list view's rows for a "master_EntityCode" equal to entityId, ignoring
	 * case; returns null when no row matches.
	 */
	private HomeList getItem(String entityId) {
		if (mzInboxListView.inboxHomeList != null) {
			for (int i = 0; i < mzInboxListView.inboxHomeList.size(); i++) {
				if (mzInboxListView.inboxHomeList.get(i) != null && mzInboxListView.inboxHomeList.get(i).getAttributes() != null && mzInboxListView.inboxHomeList.get(i).getAttributes().length > 0) {
					for (int j = 0; j < mzInboxListView.inboxHomeList.get(i).getAttributes().length; j++) {
						if (mzInboxListView.inboxHomeList.get(i).getAttributes()[j] != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[j].getName() != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[j].getName().equalsIgnoreCase("master_EntityCode")) {
							if (mzInboxListView.inboxHomeList.get(i).getAttributes()[j].getValue() != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[j].getValue().equalsIgnoreCase(entityId))
								return mzInboxListView.inboxHomeList.get(i);
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public MZInboxListView getMzInboxListView(String title, DownloadIconClickListener downloadListener, View.OnClickListener inboxItemLayoutClickListener, View.OnClickListener inboxItemLayoutMessageClickListener) {
		// pmsaction1Listener takes the place of the row-click listener argument, so row clicks go
		// to the checkbox handler. The fragment's "id" argument is read, so arguments must be set.
		return new MZCustomListView((AppCompatActivity) getActivity(), title, entityNameFromBundle, getAttributes().toString(),
				"mz_inbox_database.db", false, downloadListener, pmsaction1Listener,
				inboxItemLayoutMessageClickListener, selectedCheckList, getArguments().getString("id"));
	}

	/**
	 * One ticked row passes if its model and serial are non-empty. For several rows, the first row
	 * needs provider, requester, subcategory and worker codes. Every row then needs provider,
	 * requester and subcategory codes and a non-empty model and serial. Every row must also match
	 * the first row on provider, subcategory, requester and worker codes, ignoring case. Example:
	 * rows with worker codes W1, W1, W2 fail at the third row with "Criteria not matched".
	 */
	private boolean isSimilarCheckList() {
		if (selectedCheckList != null && selectedCheckList.size() > 0) {
			if (selectedCheckList.size() == 1) {
				HomeList homeList = selectedCheckList.get(0);
				String productModel = getAttributeValue(homeList, "product_Model");
				String productSerial = getAttributeValue(homeList, "product_Serial");
				if(productModel ==null || (productModel!=null && productModel.isEmpty() == true)){
					CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "info", " Model and Serial are required to create Checklist", "ok");

					return false;
				}
				if(productSerial ==null || (productSerial!=null && productSerial.isEmpty() == true)){
					CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "info", " Model and Serial are required to create Checklist", "ok");

					return false;
				}

				return true;

			} else {
				HomeList homeList = selectedCheckList.get(0);

				String firstProviderCode = getAttributeValue(homeList, "master_Provider_Code");
				String firstRequesterCode = getAttributeValue(homeList, "master_Requester_Code");
				String firstSubCategoryCode = getAttributeValue(homeList, "product_SubCategoryCode");
				String firstWorkerCode = getAttributeValue(homeList, "schedule_ResourceCode");
				String firstModel = getAttributeValue(homeList, "product_Model");
				String firstSerial = getAttributeValue(homeList, "product_Serial");
				if(firstProviderCode == null || firstRequesterCode == null || firstSubCategoryCode == null || firstWorkerCode == null ) {
					String msg = "Criteria not matched";
					Toast toast = Toast.makeText((AppCompatActivity) getActivity(), msg, Toast.LENGTH_LONG);
					toast.show();
					return false;
				}
				for (int i = 0; i < selectedCheckList.size(); i++) {
					HomeList selectedItem = selectedCheckList.get(i);
					String providerCode = getAttributeValue(selectedItem, "master_Provider_Code");
					String requesterCode = getAttributeValue(selectedItem, "master_Requester_Code");
					String workerCode = getAttributeValue(selectedItem, "schedule_ResourceCode");
					String productSubCategoryCode = getAttributeValue(selectedItem, "product_SubCategoryCode");
					String model = getAttributeValue(selectedItem, "product_Model");
					String serial = getAttributeValue(selectedItem, "product_Serial");

					if(providerCode == null || requesterCode == null || productSubCategoryCode == null) {
						String msg = "Criteria not matched";
						Toast toast = Toast.makeText((AppCompatActivity) getActivity(), msg, Toast.LENGTH_LONG);
						toast.show();
						return false;
					}

					if(model ==null || (model!=null && model.isEmpty() == true)){
						CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "info", " Model and Serial are required to create Checklist", "ok");

						return false;
					}
					if(serial ==null || (serial!=null && serial.isEmpty() == true)){
						CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "info", " Model and Serial are required to create Checklist", "ok");

						return false;
					}


					// A null worker code on a later row fails here, because equalsIgnoreCase(null)
					// is false.
					if (firstProviderCode.equalsIgnoreCase(providerCode) && firstSubCategoryCode.equalsIgnoreCase(productSubCategoryCode) && firstRequesterCode.equalsIgnoreCase(requesterCode)
							&& firstWorkerCode.equalsIgnoreCase(workerCode)) {
						if (i == selectedCheckList.size() - 1) {
							return true;
						}
					} else {
						String msg = "Criteria not matched";
						Toast toast = Toast.makeText((AppCompatActivity) getActivity(), msg, Toast.LENGTH_LONG);
						toast.show();
						return false;
					}
				}
			}
		} else {
			String msg = "Criteria not matched";
			Toast toast = Toast.makeText((AppCompatActivity) getActivity(), msg, Toast.LENGTH_LONG);
			toast.show();

			return false;
		}
		return true;

	}

	/**
	 * Returns the value of the first attribute whose name matches, ignoring case, or null when
	 * there is none.
	 */
	private String getAttributeValue(HomeList homeList, String name) {
		if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
			for (int i = 0; i < homeList.getAttributes().length; i++) {
				if (homeList.getAttributes()[i].getName() != null && homeList.getAttributes()[i].getName().equalsIgnoreCase(name)) {
					return homeList.getAttributes()[i].getValue();
				}
			}
		}
		return null;
	}

	/**
	 * Takes the first master_Id from each row and skips rows that have none. The result is null
	 * only for a null or empty list; otherwise the array may still be empty.
	 */
	private JSONArray getEntityIdJsonArray(List<HomeList> selectedCheckList) {
		JSONArray jsonArray = null;
		if (selectedCheckList != null && selectedCheckList.size() > 0) {
			jsonArray = new JSONArray();
			for (int i = 0; i < selectedCheckList.size(); i++) {
				HomeList object = selectedCheckList.get(i);
				if (object != null && object.getAttributes() != null && object.getAttributes().length > 0) {
					for (int j = 0; j < object.getAttributes().length; j++) {
						if (object.getAttributes()[j] != null && object.getAttributes()[j].getName() != null && object.getAttributes()[j].getName().equalsIgnoreCase("master_Id")) {
							String entityId = object.getAttributes()[j].getValue();
							jsonArray.put(entityId);
							break;
						}
					}
				}
			}
		}
		return jsonArray;
	}

	public void getDetails(String value) {

	}

	/**
	 * This overload matches on master_Id, whereas the HomeList overload matches on
	 * master_EntityCode.
	 */
	private void removeItemFromCheckedList(String entityId) {
		if (selectedCheckList != null && selectedCheckList.size() > 0) {
			for (int i = 0; i < selectedCheckList.size(); i++) {
				HomeList object = selectedCheckList.get(i);
				if (object != null && object.getAttributes() != null && object.getAttributes().length > 0) {
					for (int j = 0; j < object.getAttributes().length; j++) {
						if (object.getAttributes()[j] != null && object.getAttributes()[j].getName() != null && object.getAttributes()[j].getName().equalsIgnoreCase("master_Id")) {
							if (object.getAttributes()[j].getValue().equalsIgnoreCase(entityId)) {
								selectedCheckList.remove(i);
								break;
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Left empty, so this inbox does nothing in the getDetails hook for a chosen row.
	 */
	@Override
	public void getDetails(HomeList selItem) {

	}

}
