/*
 * Shows inspection checklists in an inbox list with a checkbox on each row, lets the user select
 * up to a fixed number of them, and completes the selection in one POST. The checkbox listener
 * maps each ticked row back to its HomeList in the inbox list and keeps selectedCheckList in step.
 * The approve menu item requires every selected row to share one equipment owner code, opens an
 * OTP screen with the first row's phone numbers, and on that result opens a full-screen feedback
 * dialog. The dialog collects rating, signature, remarks and optional extra emails into the shared
 * serviceEntity; the signature attachment arrives through onActivityResult after an upload.
 * approveSelected hands the entity to OfflineSyncIntentService, and a success reply clears the
 * selection and feedback data and runs onResume again.
 */
package com.selvimex.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.androidutils.offline.DownloadIconClickListener;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.components.inbox.MZInboxFragment;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.domain.LocalizationCommonMessages;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.home.HomeList;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.dywidgets.MZInboxListView;
import com.selvimex.parser.JSONParser;
import com.selvimex.pdi.R;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.syncengine.OfflineSyncIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;

/**
 * Inbox fragment for bulk checklist completion; selection state, the outgoing entity and the
 * feedback dialog are all held in fields, so the OTP result, the signature result and the dialog's
 * Complete button work on the same data across separate callbacks.
 */
public class BulkCheckListFragment extends MZInboxFragment {
    /**
     * Rows currently ticked, in tick order, and handed to MZCustomListView in getMzInboxListView.
     * The first element supplies the owner code compared in isSimilarCheckList and the phone
     * numbers sent to the OTP screen.
     */
    private List<HomeList> selectedCheckList = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Payload built up across the OTP result, the signature upload and the Complete button. It is
     * created in onResume only when null, so values written by earlier callbacks stay in place
     * until clearFeedbackData resets the feedback fields.
     */
    private ServiceEntity serviceEntity;
    /**
     * Signature preview of the most recently built feedback dialog; reassigned each time the
     * dialog is built and written by updateSignature and by Glide after an upload.
     */
    private ImageView imgSignature;
    /**
     * Latest rating from the dialog's bar; 0 means none chosen and blocks submission. It is cast
     * to long when sent, so 3.5 is sent as 3.
     */
    private float starRating;
    /**
     * master_Id values of the selected rows, recomputed each time the feedback dialog opens and
     * sent as the entity ids of the bulk request.
     */
    private List<String> selectedEntityIdList = new ArrayList<>();
    private Dialog feedbackAlertDialog;
    /**
     * Guard against sending twice: the Complete button sets it before validating, and it is reset
     * when validation fails, when the server reply is not a success, when a menu item is selected
     * and when the dialog is built.
     */
    boolean feedBackSubmitClicked;
    /**
     * Used only by the add-email button; the Complete handler builds its own local message
     * instead.
     */
    StringBuilder errorMsg;
    /**
     * Second email field, present only while the extra email row is shown; null otherwise, so the
     * Complete handler skips it.
     */
    EditText altEmail2;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void getDetails(HomeList homeList) {
        // Only prints a marker; no detail screen is opened from here.
        System.out.println("check");
    }

    @Override
    public MZInboxListView getMzInboxListView(String listType, DownloadIconClickListener downloadIconClickListener,
                                              View.OnClickListener rightSectionListener, View.OnClickListener rowClickListener) {
        // The list view gets pmsaction1Listener for its checkboxes and the shared selection list.
        // getArguments() must be non-null here, otherwise reading "id" throws.
        return new MZCustomListView((AppCompatActivity) getActivity(), listType, entityNameFromBundle, getAttributes().toString(), "mz_inbox_database.db", false, downloadIconClickListener, pmsaction1Listener, rowClickListener, selectedCheckList, getArguments().getString("id"));
    }

    /**
     * No-op: nothing happens when the inherited code calls this.
     */
    @Override
    protected void launchGlobalSearch() {

    }

    /**
     * No-op: nothing happens when the inherited code calls this.
     */
    @Override
    protected void launchNew() {

    }

    /**
     * No-op: no options are shown for a row.
     */
    @Override
    protected void showEntityOptions(HomeList item, int position) {

    }

    @Override
    public void onResume() {
        // This must be set before super.onResume() runs, so a fragment coming back with a live
        // selection is already flagged as loaded when the inherited resume logic runs. The success
        // dialog in approveSelected clears the flag, the selection, the feedback data and the
        // rating and then calls onResume() again.
        if (selectedCheckList!=null && selectedCheckList.size()>0)
            isInboxLoaded = true;
        super.onResume();
        // Created only once, so extension values from the OTP result and the signature attachment
        // survive later resumes.
        if (serviceEntity == null) serviceEntity = new ServiceEntity();
        // These views belong to the inherited inbox layout and may not exist yet, hence the null
        // checks before setting the title and icon text.
        if (textView_inboxTitle != null)
            this.textView_inboxTitle.setText("Bulk CheckList Complete");
        if (textView_smartBloxIcon != null)
            this.textView_smartBloxIcon.setText(getResources().getString(R.string.bulk_checklist_icon));
    }
    /**
     * Handles taps on row checkboxes. A tick is accepted only while fewer than
     * Constants.BULK_CHECKLIST_SIZE rows are selected; with a limit of 10 and 10 already selected,
     * the box is unticked again and a toast is shown. The row key is read from the box's tag
     * stored under R.string.check_box_id.
     */
    View.OnClickListener pmsaction1Listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    if (selectedCheckList.size() < Constants.BULK_CHECKLIST_SIZE) {
                        // getItem matches this tag value against each row's master_InspectionCode
                        // attribute; a null tag would throw on toString.
                        String masterId = checkBox.getTag(R.string.check_box_id).toString();
                        HomeList item = getItem(masterId);
                        // A row is stored at most once; contains relies on HomeList equality, and
                        // an unmatched tag adds nothing though the box stays ticked.
                        if (item != null && !selectedCheckList.contains(item)) {
                            selectedCheckList.add(item);
                        }
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                        Toast.makeText((AppCompatActivity) getActivity(), "Reached max limit", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Unticking looks the row up the same way, then removes it from the selection
                    // by its master_id attribute.
                    String masterId = checkBox.getTag(R.string.check_box_id).toString();
                    HomeList item = getItem(masterId);
                    if (item != null) removeItemFromCheckedList(item);
                }
            }
        }
    };

    /**
     * Removes the first selected row whose master_id attribute equals the given row's master_id,
     * ignoring case. Nothing is removed when the given row has no such attribute or its value is
     * null.
     */
    private void removeItemFromCheckedList(HomeList item) {
        if (selectedCheckList != null && selectedCheckList.size() > 0 && item != null && item.getAttributes() != null && item.getAttributes().length > 0) {
            for (int i = 0; i < item.getAttributes().length; i++) {
                if (item.getAttributes()[i].getName() != null && item.getAttributes()[i].getName().equalsIgnoreCase("master_id")) {
                    String inspectionCode = item.getAttributes()[i].getValue();
                    for (int k = 0; k < selectedCheckList.size(); k++) {
                        HomeList homeList = selectedCheckList.get(k);
                        if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
                            for (int j = 0; j < homeList.getAttributes().length; j++) {
                                if (homeList.getAttributes()[j].getName() != null && homeList.getAttributes()[j].getName().equalsIgnoreCase("master_id")) {
                                    if (inspectionCode != null && homeList.getAttributes()[j].getValue() != null && inspectionCode.equalsIgnoreCase(homeList.getAttributes()[j].getValue())) {
                                        // Returning right after the removal keeps the loops from
                                        // going on over a list whose indexes have just shifted.
                                        selectedCheckList.remove(k);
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bulk_checklist_menu, menu);
        //If this view access control exists, then Hide Bulk Checklist Complete Icon
        AccessControlManager accessControlManager = AccessControlManager.getInstance();
        String[] viewOnlyRolesList = Access_Control_Key_Constants.VIEW_ONLY_ROLES;
        if (accessControlManager.isUserRoleExist((AppCompatActivity) getActivity(), Arrays.asList(viewOnlyRolesList))) {
            // findItem returns null when the menu has no item with this id, so bulk_checklist_menu
            // must declare bulk_checklist_approve for this to work.
            MenuItem isBulkCheckListApprove = menu.findItem(R.id.bulk_checklist_approve);
            isBulkCheckListApprove.setVisible(false);
        }
    }


    /**
     * Starts a bulk approval from the approve item: an empty selection shows a toast, a
     * mixed-owner selection shows "Criteria not matched", and otherwise the OTP screen opens. The
     * approve item is always reported as handled; every other item returns false whatever super
     * did with it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // A fresh approval attempt must be able to press Complete again, so the guard is cleared
        // here.
        feedBackSubmitClicked = false;
        if (item.getItemId() == R.id.bulk_checklist_approve) {
            if (selectedCheckList != null && selectedCheckList.size() > 0) {
                // Must run only with a non-empty selection, since isSimilarCheckList reads the
                // first element unconditionally.
                boolean result = isSimilarCheckList();
                if (result) {
                    startOTPActivity();
                } else {
                    Toast.makeText((AppCompatActivity) getActivity(), "Criteria not matched", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText((AppCompatActivity) getActivity(), "Please select at least one record", Toast.LENGTH_LONG).show();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear search of the inbox's current rows for the first one whose master_InspectionCode
     * attribute equals masterID, ignoring case. Returns null when the list view has no rows or
     * none match. mzInboxListView must already be set, which holds once the list is showing
     * checkboxes.
     */
    private HomeList getItem(String masterID) {
        if (mzInboxListView.inboxHomeList != null) {

            for (int i = 0; i < mzInboxListView.inboxHomeList.size(); i++) {
                if (mzInboxListView.inboxHomeList.get(i) != null && mzInboxListView.inboxHomeList.get(i).getAttributes() != null && mzInboxListView.inboxHomeList.get(i).getAttributes().length > 0) {
                    for (int k = 0; k < mzInboxListView.inboxHomeList.get(i).getAttributes().length; k++) {
                        if (mzInboxListView.inboxHomeList.get(i).getAttributes()[k] != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[k].getName() != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[k].getName().toString().equalsIgnoreCase("master_InspectionCode")) {
                            if (mzInboxListView.inboxHomeList.get(i).getAttributes()[k].getValue() != null && mzInboxListView.inboxHomeList.get(i).getAttributes()[k].getValue().equalsIgnoreCase(masterID)) {
                                return mzInboxListView.inboxHomeList.get(i);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Fills the shared entity with a fixed type and status and the feedback values, then posts it
     * as JSON to /bulkComplete/inspection through OfflineSyncIntentService, receiving the reply
     * through a ResultReceiver. Any exception during setup is printed and swallowed.
     */
    private void approveSelected(String empName, String empId, float rating, String customerRemarks, String technicianRemarks, String altEmails) {
        try {
            Gson gson = new Gson();
            serviceEntity.setEntityType("InspectionForm");
            serviceEntity.setEntityStatus("Approved");
            EntityExtension entityExtension = serviceEntity.getExtension();
            // Reuses the extension already filled by the OTP result, so the mobile number in
            // extn03Value and its kind in extn04Value go out with this request; a new extension is
            // used only when none exists.
            if (entityExtension == null) entityExtension = new EntityExtension();
            // A null value leaves any earlier extn01Value in place; clearFeedbackData resets it
            // when the dialog is closed or after a success.
            if(altEmails!=null)entityExtension.setExtn01Value(altEmails);
            entityExtension.setExtn06Code(empName);
            entityExtension.setExtn05Code(empId);
            // The cast drops any fraction, so a rating of 4.5 is stored as 4.
            entityExtension.setExtn01Long((long) rating);
            entityExtension.setExtn09Code(customerRemarks);
            if(technicianRemarks!=null){
                entityExtension.setExtn02Value(technicianRemarks);
            }
            serviceEntity.setExtension(entityExtension);
            // These ids were collected from the selection when the feedback dialog was built.
            if (selectedEntityIdList != null)
                serviceEntity.setEntityIds(selectedEntityIdList);
            // A single progress dialog is created on first use and reused for later submissions.
            if(progressDialog == null)progressDialog = new ProgressDialog((AppCompatActivity) getActivity());
            // Falls back to the bundled loading text when no localized text is available.
            progressDialog.setMessage(LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text()==null?getString(R.string.msg_loading): LocalizationCommonMessages.getInstance().getLocalised_loadingplswait_text());
            progressDialog.show();
            Intent intent = new Intent((AppCompatActivity)getActivity(), OfflineSyncIntentService.class);
            Bundle bundle = new Bundle();
            bundle.putString("URL", "/bulkComplete/inspection");
            bundle.putString("ServiceRequestType", "POST");
            // The entity is serialized here, so the request carries its state at this moment and
            // later edits do not change it.
            bundle.putString("postString", gson.toJson(serviceEntity));
            bundle.putBoolean("save_to_realm",false);
            // The Handler is created on the thread that calls this method, which is the UI thread
            // for the Complete button, so the reply callback can show dialogs and toasts.
            bundle.putParcelable("intent_service_listener", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    super.onReceiveResult(resultCode, resultData);
                    // The spinner is dismissed for any reply before the result is parsed; with no
                    // result bundle nothing else happens.
                    progressDialog.dismiss();
                    if (resultData != null) {
                        String result = resultData.getString("intent_service_result");
                        if (result != null) {
                            JSONParser<MizeResponse> authResponseParser = new JSONParser<>();
                            MizeResponse mizeResponse = authResponseParser.covertJsonToDomain(result);
                            // Only a meta status of SUCCESS, in any letter case, counts as
                            // success; anything else takes the failure branch.
                            if (mizeResponse != null && mizeResponse.getMeta() != null && "SUCCESS".equalsIgnoreCase(mizeResponse.getMeta().getStatus())) {
                                System.out.println("jdoe_create_check_list Success" );
                                String updateSuccessMsg = com.selvimex.androidutils.localization.LocalizationHelper.getInstance().getLocaleMessageString(((AppCompatActivity) getActivity()).getResources().getString(R.string.msg_label_bulk_update_success), ((AppCompatActivity) getActivity()).getResources().getString(R.string.msg_bulk_update_success));
                                // The cleanup runs only when the user taps OK on the info dialog,
                                // not when the reply arrives.
                                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),null,"Info", updateSuccessMsg + "", "OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (feedbackAlertDialog != null && feedbackAlertDialog.isShowing()) {
                                            feedbackAlertDialog.dismiss();
                                        }
                                        // Cleared together with the selection so the onResume call
                                        // below no longer sees the flag that a live selection
                                        // would set.
                                        isInboxLoaded = false;
                                        if (selectedCheckList != null) {
                                            selectedCheckList.clear();
                                        }
                                        clearFeedbackData();
                                        onResume();
                                    }
                                });
                            } else {
                                // A failure dialog appears only when the reply carries meta data;
                                // in either case the guard is reset so Complete can be pressed
                                // again.
                                if (mizeResponse != null && mizeResponse.getMeta() != null) {
                                    CommonUtilities.getInstance().showFailureDialog(mizeResponse, (AppCompatActivity) getActivity());
                                }
                                feedBackSubmitClicked = false;
                            }
                        } else {
                            feedBackSubmitClicked = false;
                        }
                    }
                }
            });
            intent.putExtras(bundle);
            getActivity().startService(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the first selected row to a ServiceEntity by a Gson round trip and opens its first
     * entity id as an inspection through SBNavUtils. The list must be non-empty and the converted
     * entity must carry at least one entity id.
     */
    private void openChecklist(List<HomeList> selectedCheckList) {
        if (selectedCheckList != null) {
            Gson gson = new Gson();
            ServiceEntity serviceEntity = gson.fromJson(gson.toJson(selectedCheckList.get(0)), ServiceEntity.class);
            String entityId = serviceEntity.getEntityIds().get(0);
            SBNavUtils sbNavUtils = new SBNavUtils();
            sbNavUtils.openItemFromSB((AppCompatActivity) getActivity(), "SB_INSPECTION", entityId,3, serviceEntity.getEntityStatus());
        }
    }

    /**
     * Removes selected rows whose master_Id attribute equals masterId, ignoring case; the matching
     * attribute's value must be non-null.
     */
    private void removeItemFromCheckedList(String masterId) {
        if (selectedCheckList != null && selectedCheckList.size() > 0) {
            for (int j = 0; j < selectedCheckList.size(); j++) {
                HomeList homeList = selectedCheckList.get(j);
                if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
                    for (int k = 0; k < homeList.getAttributes().length; k++) {
                        if (homeList.getAttributes()[k] != null && homeList.getAttributes()[k].getName() != null && homeList.getAttributes()[k].getName().equalsIgnoreCase("master_Id")) {
                            if (homeList.getAttributes()[k].getValue().equalsIgnoreCase(masterId)) {
                                selectedCheckList.remove(j);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects the master_Id value of each selected row in selection order, taking the first
     * matching attribute per row. Rows without one are skipped and duplicate values are kept; an
     * empty or null selection gives an empty list.
     */
    private List<String> getEntityIdJsonArray(List<HomeList> selectedCheckList) {
        List<String> selectedCheckListUniqueIds = new ArrayList<String>();
        if (selectedCheckList != null && selectedCheckList.size() > 0) {
            for (int i = 0; i < selectedCheckList.size(); i++) {
                HomeList homeList1 = selectedCheckList.get(i);
                if (homeList1 != null && homeList1.getAttributes() != null && homeList1.getAttributes().length > 0) {
                    for (int k = 0; k < homeList1.getAttributes().length; k++) {
                        if (homeList1.getAttributes()[k] != null && homeList1.getAttributes()[k].getName() != null && homeList1.getAttributes()[k].getName().equalsIgnoreCase("master_Id")) {
                            selectedCheckListUniqueIds.add(homeList1.getAttributes()[k].getValue());
                            break;
                        }
                    }
                }
            }
        }
        return selectedCheckListUniqueIds;
    }

    /**
     * Builds a new full-screen feedback dialog on each call and wires its controls; the rating and
     * signature checks work on fields shared with onActivityResult. The dialog can only be closed
     * by the back arrow, the back key, or the OK of the success dialog.
     */
    private void showUserFeedbackScreen() {
        feedBackSubmitClicked = false;
        altEmail2 = null;
        feedbackAlertDialog = new Dialog((AppCompatActivity) getActivity(), com.selvimex.androidutils.R.style.FullScreenDialogTheme);
        View contentView = getActivity().getLayoutInflater().inflate(com.selvimex.androidutils.R.layout.user_feedback_dialog, null);
        // The icon font turns the text of the close, add, remove and signature-edit views into
        // glyphs.
        typeFace = Typeface.createFromAsset(((AppCompatActivity) getActivity()).getAssets(), "fonts/ccmize.ttf");
        TextView txtClose = (TextView) contentView.findViewById(R.id.dialogCloseIcon_user_fb);
        txtClose.setTypeface(typeFace);
        txtClose.setText(getResources().getString(R.string.icon_back_arrow_title));
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing discards the entered feedback values and the uploaded signature from the
                // entity, so reopening starts from a clean payload.
                clearFeedbackData();
                feedbackAlertDialog.dismiss();
            }
        });
        final TextView altEmail_add_btn = (TextView) contentView.findViewById(R.id.altEmail_add_btn);
        altEmail_add_btn.setTypeface(typeFace);
        final LinearLayout inspcontainer = (LinearLayout) contentView.findViewById(R.id.inspcontainer);
        final TextView txtHeading = (TextView) contentView.findViewById(R.id.txtHeading_user_fb);
        TextView txtRatingClear = (TextView) contentView.findViewById(R.id.txt_rating_clear);
        TextView txtSignError = (TextView) contentView.findViewById(R.id.txt_sign_error);
        TextView txtSignEditUserFb = (TextView) contentView.findViewById(R.id.txt_sign_edit_user_fb);
        txtSignEditUserFb.setTypeface(typeFace);
        final EditText etEmployeeName = (EditText) contentView.findViewById(R.id.et_employeeName_value_user_fb);
        final EditText etEmployeeId = (EditText) contentView.findViewById(R.id.et_employeeId_value_user_fb);
        final RatingBar rtRatingUserFb = (RatingBar) contentView.findViewById(R.id.rt_rating_user_fb);
        final EditText etRemarks = (EditText) contentView.findViewById(R.id.et_remarks);
        final EditText altEmailTextValue = (EditText) contentView.findViewById(R.id.altEmailTextValue);
        final EditText etTechRemarks = (EditText) contentView.findViewById(R.id.et_tech_remarks);
        Button btnSaveUserFb = (Button) contentView.findViewById(R.id.btn_save_user_fb);
        imgSignature = (ImageView) contentView.findViewById(R.id.iv_sign_label_user_fb);
        LinearLayout ll_employeeDetails = (LinearLayout) contentView.findViewById(com.selvimex.androidutils.R.id.ll_employeeDetails);
        LinearLayout ll_remarks = (LinearLayout) contentView.findViewById(com.selvimex.androidutils.R.id.ll_remarks);
        ll_employeeDetails.setVisibility(View.VISIBLE);
        ll_remarks.setVisibility(View.VISIBLE);
        btnSaveUserFb.setText("Complete");
        txtHeading.setText("Thank You");
        // Reveals one extra email row, only after the first email field holds a valid address. The
        // add button is hidden while the row exists and shown again when it is removed, so at most
        // one extra row is present.
        altEmail_add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                errorMsg = new StringBuilder();
                if (altEmailTextValue != null && altEmailTextValue.getText().toString().equalsIgnoreCase("")) {
                    if (errorMsg.toString().trim().isEmpty()) {
                        errorMsg.append("Please enter Additional Email Address");
                    } else {
                        errorMsg.append("\nPlease enter Additional Email Address");
                    }
                }else if (!Utils.getInstance().isValidEmails(altEmailTextValue.getText().toString())) {
                    if (errorMsg.toString().trim().isEmpty()) {
                        errorMsg.append("Please enter valid Email");
                    } else {
                        errorMsg.append("\nPlease enter valid Email");
                    }
                } else {

                    LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View addView = vi.inflate(R.layout.alternate_email_row_layout, null);
                    altEmail_add_btn.setVisibility(View.INVISIBLE);
                    inspcontainer.addView(addView);
                    TextView btnRemove = (TextView) addView.findViewById(R.id.remove_btn);
                    altEmail2 = (EditText) addView.findViewById(R.id.altEmail2);
                    btnRemove.setTypeface(typeFace);
                    btnRemove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((LinearLayout) addView.getParent()).removeView(addView);
                            // Dropping the reference makes the Complete handler ignore the removed
                            // field.
                            altEmail2 = null;
                            altEmail_add_btn.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // errorMsg is recreated on every click, so only this click's message is shown; a
                // successful add leaves it empty and shows nothing.
                if (errorMsg != null && !errorMsg.toString().isEmpty()) {
                    CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Error..!", errorMsg.toString().trim(), "Ok");
                }
            }
        });

        txtSignEditUserFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent((AppCompatActivity) getActivity(), MZSignatureActivity.class);
                // 2017 is the request code that onActivityResult matches to receive the signature
                // bytes.
                startActivityForResult(intent, 2017);
            }
        });
        txtRatingClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtRatingUserFb.setRating(0);
                // Both the bar and the stored value are reset, so the cleared rating fails
                // validation.
                starRating = 0;
            }
        });
        rtRatingUserFb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the latest rating in the field that validation and submission read.
                starRating = rating;
            }
        });
        // Validates the dialog and submits. The rating must be non-zero and a signature must be
        // attached to the entity; customer remarks are required when the rating is below 3, so a
        // rating of 2 with empty remarks fails while a rating of 3 passes. Extra emails are
        // optional but must be valid when entered. All messages are gathered and shown in one
        // dialog.
        btnSaveUserFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a submission is already in progress.
                if (!feedBackSubmitClicked) {
                    feedBackSubmitClicked = true;
                    try {
                        String employeeId = etEmployeeId.getText().toString();
                        String employeeName = etEmployeeName.getText().toString();
                        boolean allValidationsPass = false;
                        StringBuilder errorMsg = new StringBuilder();
                        boolean isValid = false;
                        if (starRating != 0) {
                            allValidationsPass = true;
                        } else {
                            allValidationsPass = false;
                            errorMsg.append("Rating is required");
                        }
                        // The signature counts only once onActivityResult has added the upload to
                        // the entity's attachments.
                        isValid = CommonUtilities.getInstance().isSignatureAttached(serviceEntity.getAttachments());
                        if (isValid) {
                            if (allValidationsPass) {
                                allValidationsPass = true;
                            } else {
                                allValidationsPass = false;
                            }
                        } else {
                            if (errorMsg.toString().trim().isEmpty()) {
                                errorMsg.append("Please enter Customer Signature");
                            } else {
                                errorMsg.append("\nPlease enter Customer Signature");
                            }
                            allValidationsPass = false;
                        }
                        String remarks = etRemarks.getText().toString();
                        String techRemarks = etTechRemarks.getText().toString();
                        // A missing rating is 0 and so also asks for customer remarks.
                        if (starRating < 3) {
                            if (remarks != null && remarks.isEmpty()) {
                                if (errorMsg.toString().trim().isEmpty()) {
                                    errorMsg.append("Please enter Customer remarks");
                                } else {
                                    errorMsg.append("\nPlease enter Customer remarks");
                                }
                                allValidationsPass = false;
                            }
                        }
                        String altEmail1 = null;
                        String altEmail2Id = null;
                        String finalAltEmails = null;
                        // The first email field is optional; when filled it is checked with
                        // isValidEmails, and only a valid value is kept.
                        if(altEmailTextValue != null && !altEmailTextValue.getText().toString().trim().isEmpty()){
                            if(!Utils.getInstance().isValidEmails(altEmailTextValue.getText().toString().trim())){
                                if (errorMsg.toString().trim().isEmpty()) {
                                    errorMsg.append("Please enter valid email");
                                } else {
                                    errorMsg.append("\nPlease enter valid email");
                                }
                                allValidationsPass = false;
                            }else{
                                altEmail1 = altEmailTextValue.getText().toString().trim();
                            }
                        }
                        // The extra field exists only while its row is shown and is checked with
                        // isValidEmail.
                        if(altEmail2 != null && altEmail2.getText() != null && !altEmail2.getText().toString().trim().isEmpty()){
                            if(!Utils.getInstance().isValidEmail(altEmail2.getText().toString().trim())){
                                if (errorMsg.toString().trim().isEmpty()) {
                                    errorMsg.append("Please enter valid email");
                                } else {
                                    errorMsg.append("\nPlease enter valid email");
                                }
                                allValidationsPass = false;
                            }else{
                                altEmail2Id = altEmail2.getText().toString().trim();
                            }
                        }

                        if(altEmail1 != null && altEmail2Id != null) {
                            finalAltEmails = altEmail1 + "," + altEmail2Id;
                        }else if(altEmail1 != null && (altEmail2Id == null || altEmail2Id.equalsIgnoreCase(""))){
                            finalAltEmails =  altEmail1;
                        }else if(altEmail2Id != null && ((altEmail1 ==null) || (altEmail1 != null && altEmail1.equalsIgnoreCase("")))) {
                            finalAltEmails = altEmail2Id;
                        }

                        if (allValidationsPass) {
                            approveSelected(employeeName, employeeId, starRating, remarks, techRemarks, finalAltEmails);
                        } else {
                            if (!errorMsg.toString().isEmpty()) {
                                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), "", "Error..!", errorMsg.toString().trim(), "Ok");
                            }
                            // Re-enables the button so the user can correct the input and submit
                            // again.
                            feedBackSubmitClicked = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The old list is emptied, then replaced with ids recomputed from the current selection.
        selectedEntityIdList.clear();
        selectedEntityIdList = getEntityIdJsonArray(selectedCheckList);
        feedbackAlertDialog.setContentView(contentView);
        // With cancel disabled, the back key reaches the key listener below, which also clears the
        // feedback data.
        feedbackAlertDialog.setCancelable(false);
        feedbackAlertDialog.setCanceledOnTouchOutside(false);
        feedbackAlertDialog.show();
        feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is consumed after clearing the feedback data and dismissing; other keys
                // pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    clearFeedbackData();
                    feedbackAlertDialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Returns the value of the first attribute whose name equals attrName, ignoring case, or null
     * when the row, its attributes or a match are missing.
     */
    private String getAttributeValue(HomeList homeList, String attrName) {
        if (homeList != null && homeList.getAttributes() != null && homeList.getAttributes().length > 0) {
            for (int k = 0; k < homeList.getAttributes().length; k++) {
                if (homeList.getAttributes()[k].getName() != null && homeList.getAttributes()[k].getName().equalsIgnoreCase(attrName)) {
                    return homeList.getAttributes()[k].getValue();
                }
            }
        }
        return null;
    }

    /**
     * True when every selected row has the same equipment owner code, compared ignoring case. A
     * single row always passes, even without a code. With more rows, the first row's code must be
     * non-null and every later row must match it: codes A, a, A pass, while A, B fails at the
     * second row, as does any row without a code. The selection must be non-empty.
     */
    private boolean isSimilarCheckList() {
        if (selectedCheckList.size() == 1) {
            return true;
        }
        String selectedOwnerCode = getAttributeValue(selectedCheckList.get(0), "master_EquipmentOwner_OwnerCode");
        if (selectedOwnerCode != null) {
            for (int i = 1; i < selectedCheckList.size(); i++) {
                String ownerCode = getAttributeValue(selectedCheckList.get(i), "master_EquipmentOwner_OwnerCode");
                if (ownerCode == null) {
                    return false;
                } else if (selectedOwnerCode.equalsIgnoreCase(ownerCode)) {
                    // Success is returned only after the last row has matched.
                    if (i == selectedCheckList.size() - 1) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return false;
        }

        return false;
    }

    /**
     * Handles two results. A signature result shows the bytes at once, uploads them, and on
     * success stores the upload as the entity's single customer signature attachment and reloads
     * the preview from the server. An OTP result records the verified mobile number on the entity
     * and then opens the feedback dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                final byte[] ba1 = data.getByteArrayExtra("imageBytes");
                // The preview is shown from the local bytes right away, before the upload
                // finishes.
                updateSignature(ba1);
                // Used as the attachment list only when the entity has none yet.
                final List<EntityAttachment> entityAttachment = new ArrayList<>();
                bitmapManager.uploadBitmap((AppCompatActivity) getActivity(),ba1, "CustomerSignatureImage", "jpg", new BitmapUploadListener() {

                    @Override
                    public void OnBitmapUploadTaskCompleted(MizeResponse mizeResponse) {
                        Gson gson = new Gson();
                        if (mizeResponse != null) {
                            try{
                                if(mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null) {
                                    if(mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                                        if(mizeResponse.getItems() != null) {
                                            String jsonString = gson.toJson(mizeResponse.getItems());
                                            JSONArray filesArray = new JSONArray(jsonString);
                                            // The first uploaded-file item of the reply supplies
                                            // the server-generated file name, used as the
                                            // attachment URL.
                                            MZUploadFile mzUploadFile = gson.fromJson(filesArray.getJSONObject(0).toString(), MZUploadFile.class);
                                            EntityAttachment attachment = new EntityAttachment();
                                            attachment.setUrl(mzUploadFile.getGeneratedFileName());
                                            // The name keeps a fixed base plus the extension of
                                            // the generated name, so a generated name ending in
                                            // .jpg gives CustomerSignatureImage.jpg.
                                            attachment.setName("CustomerSignatureImage" + "." + FilenameUtils.getExtension(mzUploadFile.getGeneratedFileName()));
                                            attachment.setType("CustomerSignature");
                                            entityAttachment.add(attachment);
                                            // Any earlier signature is removed, then the attachment
                                            // is appended to the existing list when there is one.
                                            // Otherwise the new single-item list becomes the
                                            // attachment list.
                                            CommonUtilities.getInstance().removeSignature(serviceEntity.getAttachments());
                                            if(serviceEntity.getAttachments()!=null){
                                                serviceEntity.getAttachments().add(attachment);
                                            }else{
                                                serviceEntity.setAttachments(entityAttachment);
                                            }

                                            GPSHandler gpsHandler = GPSHandler.getInstance();
                                            Location location = gpsHandler.getCurrentLocation();
                                            // Coordinates are added only when GPSHandler has a
                                            // current location; otherwise the attachment carries
                                            // none.
                                            if(location != null){
                                                attachment.setLongitude(location.getLongitude());
                                                attachment.setLatitude(location.getLatitude());
                                            }
                                            String generatedFileName = CommonUtilities.getInstance().getEncodedFileName(mzUploadFile.getGeneratedFileName());
                                            // A local copy is written under the encoded generated
                                            // name, the same name the URL below refers to.
                                            bitmapManager.copyInputStreamToFile((AppCompatActivity) getActivity(),ba1,generatedFileName);
                                            String url = CommonUtilities.getInstance().getBaseURL((AppCompatActivity) getActivity()) + "/attachment/file?fileName=" + attachment.getName() + "&generatedFileName=" + generatedFileName;
                                            // Replaces the local preview with the server copy of
                                            // the signature.
                                            Glide.with((AppCompatActivity) getActivity()).load(url).into(imgSignature);
                                        }
                                    }else{
                                        // A non-success status shows a retry toast and leaves the
                                        // attachments unchanged.
                                        Toast.makeText((AppCompatActivity) getActivity(),"Upload failed, please try again..",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText((AppCompatActivity) getActivity(),"Upload failed, please try again..",Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onBitmapUploadTaskStarted() {

                    }
                });
            }
        }else if(requestCode == Constants.WORK_COMP_OTP_REQUEST_INTENT_ID && resultCode == Activity.RESULT_OK){
            try {
                if(serviceEntity != null) {
                    if (serviceEntity.getExtension() != null) {
                        // The OTP screen returns the verified number under MOBILE_NUMBER;
                        // extn04Value marks it as a mobile number.
                        serviceEntity.getExtension().setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));//Mobile
                        serviceEntity.getExtension().setExtn04Value("mobile");
                    } else {
                        EntityExtension entityExtension = new EntityExtension();
                        entityExtension.setExtn03Value(data.getStringExtra("MOBILE_NUMBER"));//Mobile
                        entityExtension.setExtn04Value("mobile");
                        serviceEntity.setExtension(entityExtension);
                    }
                }
                // The feedback dialog opens only after a successful OTP result, which is how
                // startOTPActivity leads into submission.
                showUserFeedbackScreen();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the primary and alternate owner phone numbers from the first selected row only,
     * primary first, skipping missing ones; the result has zero to two entries and is empty when
     * nothing is selected.
     */
    private ArrayList<String> getCustomerPhoneNumbers(){
        ArrayList<String> customerNumbers = new ArrayList<>();
        if(selectedCheckList!=null && selectedCheckList.size()>0){
            HomeList checkList = selectedCheckList.get(0);
            String customerNum1 = getAttributeValue(checkList,"master_EquipmentOwner_cnt_Phone");
            String customerNum2 = getAttributeValue(checkList,"master_EquipmentOwner_cnt_AltrPhone");
            if(customerNum1!=null){
                customerNumbers.add(customerNum1);
            }if(customerNum2!=null){
                customerNumbers.add(customerNum2);
            }
        }
        return customerNumbers;
    }

    /**
     * Launches the OTP screen with the owner's phone numbers and fixed function and entity codes;
     * its result comes back to onActivityResult under Constants.WORK_COMP_OTP_REQUEST_INTENT_ID.
     */
    private void startOTPActivity(){
        Bundle bundle =new Bundle();
        bundle.putStringArrayList("PH_NUM_LIST",getCustomerPhoneNumbers());
        bundle.putString("functionCode","ChecklistComplete");
        bundle.putString("entityName","InspectionForm");
        Intent intent = new Intent((AppCompatActivity) getActivity(), OTPNewActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent,Constants.WORK_COMP_OTP_REQUEST_INTENT_ID);
    }

    private void updateSignature(byte[] imageBytes) {
        Bitmap bitmap;
        // When the view has been laid out the bitmap is scaled to its measured size, so a 600x300
        // view gets a 600x300 bitmap drawn without filtering; before layout the decoded bitmap is
        // shown unscaled.
        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (imgSignature.getMeasuredWidth() > 0 && imgSignature.getMeasuredHeight() > 0) {
            imgSignature.setImageBitmap(Bitmap.createScaledBitmap(bitmap, imgSignature.getMeasuredWidth(), imgSignature.getMeasuredHeight(), false));
        } else {
            imgSignature.setImageBitmap(bitmap);
        }
    }

    /**
     * Resets the rating and the extension fields approveSelected writes, and removes the signature
     * attachment. The OTP mobile fields and entity ids are left as they are, and when the entity
     * has no extension the signature attachment is also left in place.
     */
    private void clearFeedbackData(){
        starRating = 0;
        if(serviceEntity != null && serviceEntity.getExtension() != null){
            EntityExtension entityExtension = serviceEntity.getExtension();
            entityExtension.setExtn06Code(null);
            entityExtension.setExtn05Code(null);
            entityExtension.setExtn01Long(null);
            entityExtension.setExtn09Code(null);
            entityExtension.setExtn02Value(null);
            entityExtension.setExtn01Value(null);
            List<EntityAttachment> entityAttachments = serviceEntity.getAttachments();
            CommonUtilities.getInstance().removeSignature(entityAttachments);
        }
    }
}
