package com.selvimex.pdi.fragment;
import android.app.Dialog;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.common.NetworkDetector;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.form.FormProgressResponse;
import com.selvimex.pdi.form.FormProgressRules;

import java.util.ArrayList;
import org.json.JSONObject;

public class FormDefinitionFragment extends Fragment {
	/**
	 * Static, so every instance of this fragment shares it. The save handlers overwrite it after
	 * each successful response.
	 */
	public static String master_status = "";
	private String loginUser;
	public String inspFormStatus;
	private MenuItem mSaveMenu, mSubmitMenu;

	public int groupIndex;
	public int childIndex;

	protected boolean isButtonSubmit = false;
	protected boolean mOverwrite = true;
	InspectionForm inspectionForm;
	protected Form mForm;

	private Dialog feedbackAlertDialog;

	public AppCompatActivity activityInstanceFroOTP;

	public String master_id;


	private void saveFormData1(InspectionForm inspectionForm) {
		final InspectionForm[] forms = {inspectionForm};
		boolean isConnected = MainActivity.getMainActivityInstance().connectedToInternet();

		if (MainActivity.getMainActivityInstance().getForm(inspectionForm.getId().toString()) != null) {
			if (mOverwrite) {
				MainActivity.getMainActivityInstance().saveFormToDB(forms, isConnected);
				if (MainActivity.getMainActivityInstance().getValidationResponse() != null)
					MainActivity.getMainActivityInstance()
							.saveValidationResponseToDB(forms, MainActivity.getMainActivityInstance().getValidationResponse());
			}
		}

	}

	private void saveFormData(InspectionForm inspectionForm) {
		final InspectionForm[] forms = {inspectionForm};
		// Counts as connected only when online and either on Wi-Fi or allowed to download over
		// cellular. This flag is passed to saveFormToDB.
		boolean isConnected = MainActivity.getMainActivityInstance().connectedToInternet()
				&& ((NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular) || NetworkDetector.isWifi);

		// Offline new inspection or work queue: keep the form in the offline store
		if (!MainActivity.getMainActivityInstance().connectedToInternet() &&
				(ExpandableListFragment.getInstance().mScreenName.equals("NEW_INSPECTION") || ExpandableListFragment.getInstance().mScreenName.equals("WORK_QUEUE"))) {
			int offlineStatus = MainActivity.getMainActivityInstance().getOfflineNewInspectionSyncStausById(master_id);
			boolean syncStatus;
			// Any non-zero stored offline status counts as already synced.
			syncStatus = (offlineStatus != 0);
			MainActivity.getMainActivityInstance().saveOfflineInspectionFormToDB(master_id, forms, true, syncStatus);

		} else {
			// Only a form that already exists in the local store is overwritten. An unknown form
			// is not saved at all.
			if (MainActivity.getMainActivityInstance().getForm(inspectionForm.getId().toString()) != null) {
				if (mOverwrite) {
					MainActivity.getMainActivityInstance().saveFormToDB(forms, isConnected);
					System.out.println("saveformtodb --> saveFormData");
					if (MainActivity.getMainActivityInstance().getValidationResponse() != null)
						MainActivity.getMainActivityInstance()
								.saveValidationResponseToDB(forms, MainActivity.getMainActivityInstance().getValidationResponse());
				}
			}
		}
	}



	public int totalCount, completedCount;

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}


	public void setCompletedCount(int completedCount) {
		this.completedCount = completedCount;
	}
	protected double getOfflineFormProgress() {
		int count = 0;
		setTotalCount(0);
		setCompletedCount(0);
		// Both counters are reset first, so repeat calls do not add to earlier results.
		FormProgressRules formProgressRules = new FormProgressRules((AppCompatActivity) getActivity());
		if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null
				&& inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null
				&& !inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().isEmpty()) {
			for (int i = 0; i < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); i++) {
				FormProgressResponse sectionGroupCountResponse = formProgressRules.getSectionGroupCount(
						inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i));
				if (sectionGroupCountResponse.isCheckSectionGroupNA()) {
					// The not-applicable group count is read here but never added, so it does not
					// affect this result.
					sectionGroupCountResponse.getTotalCompletedSectionGroups();
				}

				// Each group's section list is read without a null check.
				for (int j = 0; j < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size(); j++) {

					try {
						FormProgressResponse formProgressResponse = formProgressRules
								.getFieldsCount(inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j));
						setTotalCount(getTotalCount() + formProgressResponse.getTotalFields());

						count += formProgressResponse.getCompletedFields();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		} else if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null
				&& inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields() != null) {
			FormProgressResponse formProgressResponse = null;
			int fieldsTotalCount = 0;
			for (Field formField : inspectionForm.getFormInstance().getFormDefinition().getForm().getFields()) {
				formProgressResponse = null;
				// Each pass overwrites the response, so only the result for the last child field
				// counts toward the totals.
				for (Field f : formField.getFieldList()) {
					formProgressResponse = formProgressRules.getFieldsCount(formField, formField.getSkiprules(), f.getSkiprules());
				}
				if (formProgressResponse != null) {
					count += formProgressResponse.getCompletedFields();
					fieldsTotalCount += formProgressResponse.getTotalFields();
				} else if (formField != null && (formField.getFieldList() == null || (formField.getFieldList() != null && formField.getFieldList().isEmpty()))) {
					formProgressResponse = formProgressRules.getFieldsCount(formField, formField.getSkiprules(), null);
					count += formProgressResponse.getCompletedFields();
					fieldsTotalCount += formProgressResponse.getTotalFields();
				}
			}
			// Returns before the counts are stored, so totalCount and completedCount stay at the
			// zero they were reset to. With no countable fields this is 0 / 0, which gives NaN.
			return Math.floor(count * 100.0 / fieldsTotalCount);

		}
		setCompletedCount(count);
		// Percentage rounded down, e.g. 7 of 9 fields gives floor(77.7) = 77.0. A total of zero
		// gives NaN, or Infinity when some fields were counted.
		return Math.floor(getCompletedCount() * 100.0 / getTotalCount());
	}


	/**
	 * Section groups are read from ExpandableListFragment by the same index as this form's groups,
	 * so both lists must hold the same groups in the same order and be at least as long.
	 */
	protected double getOfflineFormProgress1() {

		int count = 0, count_spain = 0;

		setTotalCount(0);
		setCompletedCount(0);

		FormProgressRules formProgressRules = new FormProgressRules(InspectionFormActivity.getInstance());

		for (int i = 0; i < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); i++) {
			FormProgressResponse sectionGroupCountResponse = formProgressRules.getSectionGroupCount(
					ExpandableListFragment.getInstance().sectionGroups.get(i));
			if (sectionGroupCountResponse.isCheckSectionGroupNA()) {
				count += sectionGroupCountResponse.getTotalCompletedSectionGroups();
			}

			for (int j = 0; j < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size(); j++) {

				try {
					FormProgressResponse formProgressResponse = formProgressRules
							.getFieldsCount(ExpandableListFragment.getInstance().sectionGroups.get(i).getSections().get(j));
					setTotalCount(getTotalCount() + formProgressResponse.getTotalFields());

					// The kcma tenant counts completed fields of every section group
					if (CXBranding.getInstance().getCxCloudConfigSource() != null
							&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
							&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
						count_spain += formProgressResponse.getCompletedFields();
					} else if (!sectionGroupCountResponse.isCheckSectionGroupNA()) {
						count += formProgressResponse.getCompletedFields();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			System.out.println("total:" + i + " :" + count);
		}
		if (CXBranding.getInstance().getCxCloudConfigSource() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
				&& CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
			setCompletedCount(count_spain);
		} else {
			setCompletedCount(count);
		}

		System.out.println("getCompletedCount(): " + getCompletedCount());
		System.out.println("getTotalCount()(): " + getTotalCount());

		return Math.floor(getCompletedCount() * 100.0 / getTotalCount());

	}



	public int getTotalCount() {
		return totalCount;
	}

	public int getCompletedCount() {
		return completedCount;
	}

	public void handleSaveFormDefinitionResult1(boolean result, String response) {
		try {
			if (result) {
				Meta meta = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
				MainActivity.getMainActivityInstance().setMetaData(meta);
				// A submit that returns app messages is shown as an error, and the last known
				// status is restored on the form.
				if (isButtonSubmit && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
					isButtonSubmit = false;
					showAppMsgError(meta, new JSONObject(response).get("meta").toString(), result);

					inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
					inspectionForm.setInspectionStatus(master_status);
				} else {
					InspectionForm[] forms = new Gson().fromJson(new JSONObject(response).get("items").toString(), InspectionForm[].class);
					MainActivity.getMainActivityInstance().setInspectionForm(forms[0]);
					MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
					// A literal "null" string from the server is treated the same as a missing
					// name.
					if (forms[0].getInspectionStatusName() != null && !forms[0].getInspectionStatusName().equals("null")) {
						MainActivity.getMainActivityInstance().setFormStatusName(forms[0].getInspectionStatusName());
					} else {
						String status = forms[0].getInspectionStatus();
						// Falls back to the localized label for the status code, or to the raw
						// code when there is no label.
						String upperCaseStatus = LocalizationHelper.getLabelDisplayValue(status) != null ? LocalizationHelper.getLabelDisplayValue(status) : status;
						MainActivity.getMainActivityInstance().setFormStatusName(upperCaseStatus);
					}
					if (forms != null && forms[0] != null && MainActivity.getMainActivityInstance().getForm(forms[0].getId().toString()) != null) {
						MainActivity.getMainActivityInstance().saveFormToDB(forms, true);
						Meta meta1 = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
						if (meta1 != null && forms[0].getId() != null) {
							MainActivity.getMainActivityInstance().saveMetaToDB(meta1, forms[0].getId().toString());
						}
					}
					inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
					// An unchanged status after a submit means the server did not move the form
					// on. The failure dialog is shown and the method returns before master_status
					// and the screen are updated.
					if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus().equals(master_status) && isButtonSubmit) {
						if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)) != null && !LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)).equals("")) {
							MizeUtil.showDialog(MainActivity.getInstance(), getResources().getString(R.string.submit_failed), LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)));
						} else {
							MizeUtil.showDialog(MainActivity.getInstance(), getResources().getString(R.string.submit_failed));
						}
						return;
					}
					inspFormStatus = forms[0].getInspectionStatus();
					// Keep master_status in step with the status saved on success. The failure
					// paths write it back onto the form.
					master_status = inspFormStatus;
					showHeader(displayActionBarTitle());
					showOrHideSubmitButton();

					mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
					FormFragment.catalogs.clear();
					setQuestions(groupIndex, childIndex);
					setFields(groupIndex, childIndex);
					if (isButtonSubmit) {
						isButtonSubmit = false;
						showHeader(displayActionBarTitle());
						ExpandableListFragment.isEdited = false;
						NewInspectionFormFragment.isNewFormCreated = true;
						MainActivity.getMainActivityInstance().setFormStatus(master_status);
						setHasOptionsMenu(false);
						if (LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)) != null) {
							MizeUtil.showToast(MainActivity.getInstance(), LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)));
						} else {
							MizeUtil.showToast(MainActivity.getInstance(), getResources().getString(R.string.submitted_success));
						}
						// After a successful submit the local copy is removed, so it no longer
						// shows as a pending draft.
						MainActivity.getMainActivityInstance().deleteFormFromDB(forms[0].getId().toString());
						mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
					} else {
						ExpandableListFragment.isEdited = false;
						showSuccessAlert();
						}
				}
			} else {
				// On failure the whole response body is parsed as Meta.
				Meta meta = new Gson().fromJson(new JSONObject(response).toString(), Meta.class);
				inspectionForm.setInspectionStatus(master_status);
				ArrayList<InspectionForm[]> inspFormArrayList = MainActivity.getMainActivityInstance().getForms();
				if (inspFormArrayList != null && inspFormArrayList.size() > 0) {
					for (int i = 0; i < inspFormArrayList.size(); i++) {
						if (inspFormArrayList.get(i)[0].getId() != null && inspectionForm.getId() != null &&
								inspFormArrayList.get(i)[0].getId().toString().equalsIgnoreCase(inspectionForm.getId().toString())) {
							// Stored copies of this form take the status currently held by
							// MainActivity, then are saved again.
							inspFormArrayList.get(i)[0].setInspectionStatus(MainActivity.getMainActivityInstance().getFormStatus());
							MainActivity.getMainActivityInstance().saveFormToDB(inspFormArrayList.get(i), true);
						}
					}
				}



				showAppMsgError(meta, response, result);
				}
		} catch (Exception exception) {
		}
	}

	/**
	 * Uses page 0 as the page to select after the success alert.
	 */
	public void handleSaveFormDefinitionResult(boolean result, String response) {
		handleSaveFormDefinitionResult(result, response, 0);
	}

	public void handleSaveFormDefinitionResult(boolean result, String response, int pageToSelect) {
		try {
			if (result) {
				MainActivity.isTryAgainPressed = false;
				InspectionForm[] forms = new Gson().fromJson(new JSONObject(response).get("items").toString(), InspectionForm[].class);
				MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
				if (forms[0].getInspectionStatusName() != null && !forms[0].getInspectionStatusName().equals("null")) {
					MainActivity.getMainActivityInstance().setFormStatusName(forms[0].getInspectionStatusName());
				} else {
					String status = forms[0].getInspectionStatus();
					String upperCaseStatus = LocalizationHelper.getLabelDisplayValue(status) != null ? LocalizationHelper.getLabelDisplayValue(status) : status;
					MainActivity.getMainActivityInstance().setFormStatusName(upperCaseStatus);
				}
				// Here master_status takes the status display name, while the older handler stores
				// the status code.
				master_status = MainActivity.getMainActivityInstance().getFormStatusName();
				ExpandableListFragment.getInstance().mast_stat = forms[0].getInspectionStatusName();
				showHeader(displayActionBarTitle());
				MainActivity.getMainActivityInstance().setInspectionForm(forms[0]);
				if (forms != null && forms[0] != null && MainActivity.getMainActivityInstance().getForm(forms[0].getId().toString()) != null) {
					MainActivity.getMainActivityInstance().saveFormToDB(forms, true);
					System.out.println("saveformtodb --> handleSaveFormDefinitionResult");
					Meta meta1 = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
					if (meta1 != null && forms[0].getId() != null) {
						MainActivity.getMainActivityInstance().saveMetaToDB(meta1, forms[0].getId().toString());
					}
				}
				if (isButtonSubmit) {
					isButtonSubmit = false;
					showHeader(displayActionBarTitle());
					ExpandableListFragment.isEdited = false;
					NewInspectionFormFragment.isNewFormCreated = true;
					// After a successful submit the local draft is deleted and both menus are
					// rebuilt to show the new status.
					MainActivity.getMainActivityInstance().deleteFormFromDB(forms[0].getId().toString());
					InspectionFormActivity.getInstance().invalidateOptionsMenu();
					InspectionSpecs.getActivityInstance().invalidateOptionsMenu();
				} else {
					ExpandableListFragment.isEdited = false;
				}

				showSuccessAlert(pageToSelect);

				// Refresh questions and fields once the form has left the draft state
				if(forms!=null && forms[0]!=null && forms[0].getInspectionStatus()!=null && !forms[0].getInspectionStatus().equalsIgnoreCase("Draft")){
					inspFormStatus =  forms[0].getInspectionStatus();
					setQuestions(groupIndex,childIndex);
					setFields(groupIndex,childIndex);
				}

			} else {
				JSONObject jsonResponse = new JSONObject(response);
				Meta meta = new Gson().fromJson(jsonResponse.get("meta").toString(), Meta.class);
				InspectionForm[] forms = new Gson().fromJson(jsonResponse.get("items").toString(), InspectionForm[].class);
				// A failure response may still carry items. The first one's status replaces the
				// local status.
				if (forms != null && forms.length > 0) {
					MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
					MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus(forms[0].getInspectionStatus());
				}

				inspectionForm.setInspectionStatus(MainActivity.getMainActivityInstance().getFormStatus());
				ExpandableListFragment.getInstance().mast_stat = inspectionForm.getInspectionStatusName();
				showAppMsgError(meta, response, false);
			}
			// Runs for both success and failure. It closes the feedback dialog and, when that flow
			// started from FormTableViewActivity, finishes that activity too.
			if (feedbackAlertDialog != null && feedbackAlertDialog.isShowing()) {
				feedbackAlertDialog.dismiss();
				if (activityInstanceFroOTP instanceof FormTableViewActivity) {
					activityInstanceFroOTP.finish();
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public void showOrHideSubmitButton1() {
		try {
			// Dealers can save and submit only in Draft or Need Info. Other users can also save,
			// but not submit, while Pending.
			if (loginUser.equals("dealer")) {
				if (inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo") || inspFormStatus.equals("Need Info")) {
					mSaveMenu.setVisible(true);
					mSubmitMenu.setVisible(true);
				} else {
					mSaveMenu.setVisible(false);
					mSubmitMenu.setVisible(false);
				}
			} else {
				if (inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo") || inspFormStatus.equals("Need Info")) {
					mSaveMenu.setVisible(true);
					mSubmitMenu.setVisible(true);
				} else {
					if (inspFormStatus.equals("Pending")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(false);
					} else {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
					}
				}
			}

			// Runs after the role rules and always overrides them, hiding submit when offline or
			// when cellular use needs consent that was not given.
			if (!MainActivity.getMainActivityInstance().connectedToInternet() ||
					(NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular)) {
				mSubmitMenu.setVisible(false);
			}
		} catch (Exception e) {

		}
	}
}
