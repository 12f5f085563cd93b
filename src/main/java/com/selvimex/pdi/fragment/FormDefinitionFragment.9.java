package com.selvimex.pdi.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.common.LocalizationHelper;
import com.selvimex.common.NetworkDetector;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.form.FormLookupSearch;
import com.selvimex.pdi.form.FormSignatureViewInsp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;

/**
 * Fragment that shows an inspection form, routes results from the screens it launches, sets menu
 * visibility from form status and network state, and uploads the customer signature as a form
 * attachment.
 */
public class FormDefinitionFragment extends Fragment {

	public AppCompatActivity activityInstanceFroOTP;

	public MenuItem mCompletedMenu;
	public static FormDefinitionFragment instance;
	private BitmapManager bitmapManager;
	private ImageView imgSignature;
	private String loginUser;
	private FormLookupSearch curLookupClassObj;
	private MenuItem mSubmitMenu;
	private MenuItem mApproveMenu;
	private MenuItem mNeedInfoMenu;
	private MenuItem mRejectMenu;
	private MenuItem mSaveMenu;
	private MenuItem mReOpenMenu;
	public String master_id;
	private FormSignatureViewInsp currentSignView;
	InspectionForm inspectionForm;
	public int groupIndex;
	public int childIndex;
	protected boolean isButtonSubmit = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code. Any code not matched below is forwarded to
		// ExpandableListFragment, so a new code must get its own branch before the final else.
		if (requestCode == 3567) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String masterEntityCode = null;
					Gson gson = new Gson();
					String element = data.getStringExtra("item_selected");
					HomeList homeList = gson.fromJson(element, HomeList.class);
					// Only the "master_EntityCode" attribute of the picked item is used. The
					// pending lookup is cleared even when that attribute is absent, so a later
					// result cannot write into a stale field.
					if (homeList != null && curLookupClassObj != null) {
						for (int i = 0; i < homeList.getAttributes().length; i++) {
							String attributeName = homeList.getAttributes()[i].getName();
							String value = homeList.getAttributes()[i].getValue();

							switch (attributeName) {
								case "master_EntityCode":
									masterEntityCode = value;
									break;
							}
						}

						if (masterEntityCode != null)
							curLookupClassObj.setValue(masterEntityCode);

						curLookupClassObj = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 1947) {
			// On cancel the pending signature view is kept, so a second attempt still reaches it.
			if (resultCode == Activity.RESULT_OK) {
				if (currentSignView != null) {
					currentSignView.onActivityResult(requestCode, resultCode, data);
					currentSignView = null;
				}
			}
		} else if (requestCode == 1948) {
			// Runs for every result code, cancel included, and refreshes the group and child
			// stored in groupIndex and childIndex.
			try {
				setQuestions(groupIndex, childIndex);
				setFields(groupIndex, childIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else if (requestCode == 1950) {
			try {
				// Re-runs onResume on the static instance whatever the result code.
				instance.onResume();

			} catch (Exception e) {
				e.printStackTrace();

			}
		} else if (requestCode == 24449) {

			if (resultCode == Activity.RESULT_OK) {
				try {
					InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
					// The number goes into extension slot 03 and the type "mobile" into slot 04. A
					// missing extension is created first, so both paths leave the same two slots
					// filled.
					if (inspectionForm != null && inspectionForm.getRequestor() != null) {
						if (inspectionForm.getRequestor().getExtension() != null) {
							EntityExtension entityExtension = inspectionForm.getRequestor().getExtension();
							entityExtension.setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
							entityExtension.setExtn04Value("mobile");
							MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
						} else {
							EntityExtension entityExtension = new EntityExtension();
							entityExtension.setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));
							entityExtension.setExtn04Value("mobile");
							inspectionForm.getRequestor().setExtension(entityExtension);
							MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
						}
					}
					// Shown even when the form or requestor is null and nothing was stored.
					showUserFeedbackScreen();
				} catch (Exception e) {
					e.printStackTrace();

				}


			}
		} else if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
			if (data != null) {

				final byte[] imageBytes = data.getByteArrayExtra("imageBytes");
				bitmapManager = new BitmapManager(activityInstanceFroOTP);
				// The local bytes are shown at once, before the upload finishes. The preview stays
				// even if the upload later fails.
				updateSignature(imageBytes);
				final List<EntityAttachment> entityAttachments=new ArrayList<EntityAttachment>();
				bitmapManager.uploadBitmap(activityInstanceFroOTP, imageBytes, "CustomerSignatureImage", "jpg", new BitmapUploadListener() {
					@Override
					public void onBitmapUploadTaskStarted() {

					}

					@Override
					public void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse) {
						Gson gsonVar = new Gson();
						if (mizeResponse != null) {
							try {
								// A missing meta or status and any status other than "SUCCESS"
								// (case ignored) both give the failure toast. A success with null
								// items changes nothing and shows no toast.
								if (mizeResponse.getMeta() == null || mizeResponse.getMeta().getStatus() == null) {
									Toast.makeText(activityInstanceFroOTP,
											"Upload failed, please try again..",
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
									if (mizeResponse.getItems() != null) {
										String json = gsonVar.toJson(mizeResponse.getItems());
										// Only the first uploaded file in the response is used.
										MZUploadFile entity = gsonVar.fromJson(new JSONArray(json).getJSONObject(0).toString(), MZUploadFile.class);

										EntityAttachment attachment = new EntityAttachment();
										attachment.setUrl(entity.getGeneratedFileName());
										attachment.setName("CustomerSignatureImage." + FilenameUtils.getExtension(entity.getGeneratedFileName()));
										attachment.setType("CustomerSignature");
										entityAttachments.add(attachment);

										// When the form has no list yet, entityAttachments becomes
										// its list, so the form owns it from here on.
										if(inspectionForm.getAttachments()!=null)
											inspectionForm.getAttachments().add(attachment);
										else
											inspectionForm.setAttachments(entityAttachments);


										// The attachment is already in the form's list, so
										// coordinates set on it afterwards still reach the form.
										Location currentLocation = GPSHandler.getInstance().getCurrentLocation();
										if (currentLocation != null) {
											attachment.setLongitude(currentLocation.getLongitude());
											attachment.setLatitude(currentLocation.getLatitude());
										}

										String encodedFileName = CommonUtilities.getInstance().getEncodedFileName(entity.getGeneratedFileName());
										// The bytes are cached locally under the encoded name, the
										// same name the download URL below uses.
										bitmapManager.copyInputStreamToFile(activityInstanceFroOTP, imageBytes, encodedFileName);

										String url = CommonUtilities.getInstance().getBaseURL(activityInstanceFroOTP) + "/attachment/file" + "?fileName=" + attachment.getName() + "&generatedFileName=" + encodedFileName;
										Glide.with(activityInstanceFroOTP).load(url).into(imgSignature);
									}

								} else {
									Toast.makeText(activityInstanceFroOTP,
											"Upload failed, please try again..",
											Toast.LENGTH_SHORT).show();

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		} else {
			ExpandableListFragment.getInstance().onActivityResult(
					requestCode, resultCode, data);
		}

	}


	private void updateSignature(byte[] imageByte) {
		// When the view is laid out, the bitmap is scaled to its measured size without filtering.
		// Before layout, with a zero size, the full-size bitmap is used as is.
		Bitmap actualBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

		Bitmap resultImage;
		if (imgSignature.getMeasuredWidth() > 0 && imgSignature.getMeasuredHeight() > 0)
			resultImage = Bitmap.createScaledBitmap(actualBitmap, imgSignature.getMeasuredWidth(), imgSignature.getMeasuredHeight(), false);
		else
			resultImage = actualBitmap;

		imgSignature.setImageBitmap(resultImage);
	}


	public static boolean attachmentsInQueue(InspectionForm inspectionForm) {
		// Only the sign of getNextAttachment is meaningful, since it can return 1 or a sub-field
		// index.
		return getNextAttachment(inspectionForm) >= 0;
	}

	/**
	 * Returns 1 when a field has an attachment with a name but no URL. Returns the sub-field index
	 * k when a sub-field attachment has no URL but a non-null name. Returns -1 when nothing is
	 * pending.
	 */
	public static int getNextAttachment(InspectionForm inspectionForm) {
		for (int i = 0; i < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); i++) {
			for (int j = 0; j < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size(); j++) {
				List<Field> fields = inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j).getFields();
				try {
					for (int iz = 0; iz < fields.size(); iz++) {
						for (Field field : fields) {
							if (field.getAttachments() != null) {
								for (Attachments attachments : field.getAttachments()) {
									if (attachments.getName() != null && attachments.getUrl() == null)
										return 1;
								}
							}
							for (int k = 0; k < fields.get(iz).getFieldList().size(); k++) {
								for (int l = 0; l < fields.get(iz).getFieldList().get(k).
										getAttachments().size(); l++) {
									if (fields.get(iz).
											getFieldList().
											get(k)
											.getAttachments()
											.get(l).getUrl() == null) {
										String fileLocation = fields.get(iz).
												getFieldList().get(k).getAttachments().
												get(l).getName();

										System.out.println("Offline Image"
												+ fileLocation);
										if (fileLocation != null) {
											return k;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception in one section, such as a null field or sub-field list, ends
					// the whole search with -1 and skips later sections.
					return -1;
				}
			}
		}
		return -1;
	}

	protected void showOrHideMenu() {

		try {
			loginUser = MainActivity.getMainActivityInstance().getPreference("TYPECODE");
			// The "kcma" tenant takes its status from getFormStatus and also handles the ReOpen
			// menu. Other tenants prefer the inspection's own status and leave ReOpen untouched.
			if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
				final String formStatus = MainActivity.getMainActivityInstance().getFormStatus();
				if (loginUser.equals("dealer")) {
					// Both "NeedInfo" and "Need Info" spellings are accepted as the same status.
					if (formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info") || formStatus.equals("ReOpen")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					} else {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					}

				} else {
					if (formStatus.equals("Draft")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					} else if (formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(true);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					} else if (formStatus.equals("Pending")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(true);
						mNeedInfoMenu.setVisible(true);
						mRejectMenu.setVisible(true);
						mReOpenMenu.setVisible(false);

					} else if (formStatus.equals("Approved")) {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(true);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(true);
					} else if (formStatus.equals("ReOpen")) {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(true);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					} else {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
						mReOpenMenu.setVisible(false);
					}

				}
				// Offline, the kcma branch hides every action except Save. Completed is hidden in
				// both cases.
				if (!MainActivity.getMainActivityInstance().connectedToInternet()) {
					mCompletedMenu.setVisible(false);
					mSubmitMenu.setVisible(false);
					mApproveMenu.setVisible(false);
					mNeedInfoMenu.setVisible(false);
					mRejectMenu.setVisible(false);
					mReOpenMenu.setVisible(false);
				} else {
					mCompletedMenu.setVisible(false);
				}
			} else {
				final String formStatus;
				if (MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus() != null)
					formStatus = MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();
				else
					formStatus = MainActivity.getMainActivityInstance().getFormStatus();

				if (loginUser.equals("dealer")) {
					if (formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
					} else {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
					}

				} else {
					if (formStatus.equals("Draft")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
					} else if (formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(true);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
					} else if (formStatus.equals("Pending")) {
						mSaveMenu.setVisible(true);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(true);
						mNeedInfoMenu.setVisible(true);
						mRejectMenu.setVisible(true);

					} else {
						mSaveMenu.setVisible(false);
						mSubmitMenu.setVisible(false);
						mApproveMenu.setVisible(false);
						mNeedInfoMenu.setVisible(false);
						mRejectMenu.setVisible(false);
					}

				}
				// When offline, or on cellular without permission to download, Completed is shown
				// in place of the server actions.
				if (!MainActivity.getMainActivityInstance().connectedToInternet() || (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular)) {
					mCompletedMenu.setVisible(true);
					mSubmitMenu.setVisible(false);
					mApproveMenu.setVisible(false);
					mNeedInfoMenu.setVisible(false);
					mRejectMenu.setVisible(false);
				} else {
					mCompletedMenu.setVisible(false);
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only "Reject" and "Need Info" get a message. Any other type shows an empty dialog whose Yes
	 * does nothing. Localized texts win over resource strings when present.
	 */
	protected void showConfirmationDialog(final String type) {
		final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance()).create();
		String positiveTxtValue = "";
		String title = "";
		String yesLabel = getResources().getString(R.string.yes);
		String noLabel = getResources().getString(R.string.no);
		if (type.equals("Reject"))
			positiveTxtValue = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Reject_Confirmation)) != null ?
					LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Reject_Confirmation)) :
					getResources().getString(R.string.dialog_confirm_reject);
		else if (type.equals("Need Info"))
			positiveTxtValue = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_NeedInfo_Confirmation)) != null ?
					LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_NeedInfo_Confirmation)) :
					getResources().getString(R.string.dialog_confirm_needinfo);

		yesLabel = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_YES)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_YES)) : yesLabel;
		noLabel = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NO)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NO)) : noLabel;
		// Setting Dialog Title
		alertDialog.setTitle(title);
		// Setting Dialog Message
		alertDialog.setMessage(positiveTxtValue);

		// Setting Positive "Yes" Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						alertDialog.dismiss();
						if (type.equals("Reject"))
							handleRejectButton();
						else if (type.equals("Need Info"))
							handleNeedInfoButton();
					}
				});

		// Setting Negative "NO" Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, noLabel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
										int which) {
						alertDialog.dismiss();
					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

	protected void handleRejectButton() {
		// The flag is set before the status change, so that path treats it as a button submit.
		isButtonSubmit = true;
		changeStatus("Rejected");
	}

	protected void handleNeedInfoButton() {
		isButtonSubmit = true;
		changeStatus("NeedInfo");
	}

	private void handleReOpenButton() {
		isButtonSubmit = true;
		changeStatus("ReOpen");
	}

	protected void formCompletion(MenuItem item) {

		// The title flips first, and the flag is derived from the new title. For example,
		// "Completed" becomes "Not Completed", so markAsComplete is true. The title always names
		// the next available action.
		item.setTitle(item.getTitle()
				.equals("Completed") ? "Not Completed"
				: "Completed");
		boolean markAsComplete = true;
		if (item.getTitle()
				.equals("Completed")) {
			markAsComplete = false;
		}

		MainActivity.getMainActivityInstance().saveOfflineInspectionFormToDB(master_id, new InspectionForm[]{inspectionForm}, true, markAsComplete);

	}

	public void showDialogOnBackPress() {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MainActivity.getInstance()).create();
		String popUpTitle = getResources().getString(R.string.frm_modified);
		String popUpMessage = getResources().getString(R.string.wntToSave);
		String yesLabel = getResources().getString(R.string.yes);
		String cancelLabel = getResources().getString(R.string.cancel);

		String title = LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Modified)) != null ? LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Modified)) : popUpTitle;
		String positiveTxtValue = LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_WntToSave)) != null ? LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_WntToSave)) : popUpMessage;
		yesLabel = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_YES)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_YES)) : yesLabel;
		cancelLabel = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Cancel)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Cancel)) : cancelLabel;

		// Setting Dialog Title and Message
		alertDialog.setTitle(title);
		alertDialog.setMessage(positiveTxtValue);
		// Setting Positive "Yes" Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yesLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						alertDialog.dismiss();
						// The edit flag is cleared before saving so the form is no longer treated
						// as modified.
						ExpandableListFragment.isEdited = false;
						saveForm(0);

					}
				});

		// Setting Negative "Cancel" Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {

						try {
							alertDialog.dismiss();
							ExpandableListFragment.isEdited = false;

							// Discarding either releases a held entity lock, which closes the
							// screen through performEntityLockOperation, or closes the activity
							// directly with a slide animation.
							if (MainActivity.getMainActivityInstance().entityLockedToken != null && !MainActivity.getMainActivityInstance().entityLockedToken.isEmpty()) {
								InspectionFormActivity.getInstance().performEntityLockOperation(false, true, MainActivity.getMainActivityInstance().getInspectionForm(), MainActivity.getMainActivityInstance().entityLockedToken, true);
							} else {
								InspectionFormActivity.getInstance().finish();
								InspectionFormActivity.getInstance().overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		// Showing Alert Message
		alertDialog.show();
	}

}
