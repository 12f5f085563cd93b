package com.selvimex.pdi.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.common.MizeUtil;
import com.selvimex.components.otp.OTPNewActivity;
import com.selvimex.domain.ValidateResponse;
import com.selvimex.domain.branding.MZBrandCommon;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.form.Field;
import com.selvimex.domain.form.Form;
import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdi.R;
import com.selvimex.pdi.activity.FormTableViewActivity;
import com.selvimex.pdi.activity.MainActivity;
import com.selvimex.pdi.adapter.SpinnerAdapter;
import com.selvimex.pdi.form.FormAttachmentsView;
import com.selvimex.pdi.form.FormFragment;
import com.selvimex.pdi.form.FormLookupSearch;
import com.selvimex.pdi.form.FormSignatureViewInsp;
import com.selvimex.pdi.form.MySpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;
import com.couchbase.lite.Document;
import com.selvimex.androidutils.imageannotations.MZSignatureActivity;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.InspectionSpecs;
import com.selvimex.common.NetworkDetector;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.common.EntityAttachment;
import com.selvimex.domain.common.EntityExtension;
import com.selvimex.domain.inspection.InspectionFormRequestor;
import com.selvimex.pdi.web.NewSaveFormDefinitionAsyncTaskPost;
import com.selvimex.pdi.web.SaveFormDefinitionAsyncTaskPost;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.web.MizeAsyncTask;
import models.UserSessionInfo;
import com.selvimex.pdi.activity.InspectionFormActivity;
import com.selvimex.pdi.form.FormProgressResponse;
import com.selvimex.pdi.form.FormProgressRules;
import org.json.JSONObject;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.selvimex.common.AgcoValidationHelper;
import com.selvimex.common.ValidationHelper;
import com.selvimex.domain.form.Section;
import com.selvimex.pdi.form.FormLeftNavigationHelper;
import android.view.Menu;
import android.view.MenuInflater;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import java.util.Arrays;
import android.os.Handler;
import com.selvimex.common.FloatingMenuHelper;
import com.selvimex.common.InspConstants;
import com.selvimex.common.InspectionActionHandler;
import android.content.IntentFilter;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.catalogs.CatalogUtils;
import com.selvimex.common.ApplicationContext;
import com.selvimex.domain.form.FieldProperties;
import com.selvimex.androidutils.lookupsearch.LookupSearchResultDisplayActivity;
import com.selvimex.domain.SearchRequest;
import com.selvimex.domain.SearchRequestAttribute;
import com.selvimex.domain.form.Intl;
import com.selvimex.domain.form.SectionGroup;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import com.bumptech.glide.Glide;
import com.selvimex.androidutils.gpstracker.GPSHandler;
import com.selvimex.bitmapmanager.BitmapUploadListener;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.form.Attachments;
import com.selvimex.domain.form.MZUploadFile;
import com.selvimex.domain.home.HomeList;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;

public class FormDefinitionFragment extends Fragment {
    static Button btnDate;
    /**
     * Static handle to the most recently created view of this fragment, set at the start of
     * onCreateView and returned by getInstance; onActivityResult also calls onResume through it
     * for request code 1950.
     */
    public static FormDefinitionFragment instance;
    public static boolean isLeftMenuCalled;
    public final String WORK_QUEUE = "WORK_QUEUE";
    public final String NEW_INSPECTION = "NEW_INSPECTION";
    public final String DOWNLOADS = "DOWNLOADS";
    public final String STATUS_REOPEN = "ReOpen";
    public final String KCMADEALER = "dealer";
    public final String STATUS_REJECTED = "Rejected";
    public final String STATUS_APPROVED = "Approved";
    public final String STATUS_DRAFT = "Draft";
    public final String STATUS_NEED_INFO = "NeedInfo";
    public final String STATUS_NEED_INFO1 = "Need Info";
    public final String STATUS_PENDING = "Pending";
    public final String STATUS_SUBMITTED = "Submitted";
    public final String STATUS_DELETED = "Deleted";
    public final String STATUS_IN_REVIEW = "InReview";
    public final String REJECT = "Reject";
    public final String NEED_INFO = "Need Info";
    public final String NOT_COMPLETED = "Not Completed";
    public final String COMPLETED = "Completed";
    /**
     * Host activity, re-read in onCreateView and onResume. When it is a FormTableViewActivity, the
     * OTP and signature screens are started from it instead of from the fragment, so their results
     * go to that activity; the feedback dialog is built on it, and that host is finished once a
     * save reply closes the dialog.
     */
    public AppCompatActivity activityInstanceFroOTP;
    /**
     * Loading dialog created in onCreateView; it is handed to formPage.init on every render and
     * shown again through a posted runnable whenever an arrow moves to another position.
     */
    public ProgressDialog progressBar;
    protected String mID;
    Typeface typeface;
    /**
     * Form definition being rendered. It is reloaded from MainActivity's inspection form in
     * onCreateView, onResume and handleSaveFormDefinitionResult1; setFields, setQuestions and
     * setQuestionsList read only this field.
     */
    protected Form mForm;
    private ImageView imgSignature;
    public TextView imgLeftArrowIcon;
    public TextView imgRightArrowIcon;
    private MySpinner fieldGroupSpinner;
    public LinearLayout fieldGroupTextLayout;
    public LinearLayout mainFormLayout;
    public LinearLayout fieldGroupsLayout;
    public TextView subTitle;
    private LinearLayout topLayout;
    private LinearLayout imgLeftArrow;
    private LinearLayout imgRightArrow;
    /**
     * Rating from the feedback dialog's bar; 0 means no rating, which the Complete button rejects,
     * and values below 3 also require customer remarks. It is cast to long when stored on the
     * extension.
     */
    private float starRating;
    public SpinnerAdapter adapter;
    public TextView tvSpinnerArrow;
    public TextView tvSpinner;
    public TextView textTitle;
    public TextView fieldGroupSpinnerArrow;
    private MenuItem mSaveMenu;
    private MenuItem mSubmitMenu;
    private MenuItem mRejectMenu;
    private MenuItem mApproveMenu;
    private MenuItem mNeedInfoMenu;
    private MenuItem mReOpenMenu;
    /**
     * Set by every status-changing action (submit, approve, reject, need info, re-open) before
     * saving. The save and reply paths read it to force Pending where required, to choose messages
     * and to delete the local copy after a successful change; it is cleared once a reply or error
     * message has been handled.
     */
    protected boolean isButtonSubmit = false;
    public MenuItem mCompletedMenu;
    /**
     * Static, so its value carries across fragment instances; handleSaveFormDefinitionResult
     * stores the status name here, while handleSaveFormDefinitionResult1 and onResume's tenant
     * branch store the status code.
     */
    public static String master_status = "";
    public String master_InspectionCode;
    public String master_id;
    private Typeface typeFace;
    private LinearLayout mainLayout;
    private LinearLayout resultLayout;
    /**
     * Zero-based position of the field group, or spinner entry, shown in single-question mode
     * within the current section; the arrows, the spinner listener and setQuestionsCount keep it
     * in step.
     */
    public int fieldGroupIndex = 0;
    public ToggleButton notApplyBtn;
    /**
     * Index of the section group on screen; with childIndex it is first read from the
     * groupPosition and childPosition arguments and then moved by the arrow handlers. Both index
     * mForm and ExpandableListFragment.sectionGroup.
     */
    public int groupIndex;
    public int childIndex;
    public String inspFormStatus;
    public String inspFormStatusName;
    /**
     * Whether saveFormData may overwrite a locally stored copy. It starts true but is replaced by
     * the overwrite argument, which defaults to false, whenever the fragment has arguments.
     */
    protected boolean mOverwrite = true;
    public MZBrandCommon mzBrandCommon = new MZBrandCommon();
    public AlertDialog alertDialog;
    /**
     * Copy of fieldGroupIndex made by setQuestionsCount and used for the "n of total" text;
     * totalQuestions is the spinner adapter's entry count set by setQuestions.
     */
    public int currQuestion = 0;
    public int totalQuestions = 0;
    public Map<Integer, List<Field>> quesMap = new HashMap<Integer, List<Field>>();
    /**
     * One single-field list per field of the current section, rebuilt by setQuestionsList; in
     * single-question mode setFields renders the entry at fieldGroupIndex when the current field
     * is not of type fieldGroup.
     */
    public List<List<Field>> listItems = new ArrayList<List<Field>>();
    public int quesIndex = 0;
    /**
     * Parallel lists rebuilt by setQuestions: one label per field of the current section and, at
     * the same index, "true" or "false" for whether that field or one of its children has a
     * validation error. Both feed the spinner adapter.
     */
    public List<String> questionArray = new ArrayList<String>();
    public List<String> questionStatus = new ArrayList<String>();
    /**
     * Direction codes passed from the arrow clicks through checkAttachement and
     * showTwoButtonDialog to choose handleRightArrow or handleLeftArrow.
     */
    public int OPTION_RIGHT = 0;
    public int OPTION_LEFT = 1;
    /**
     * Working form that the save, feedback and menu code edit; it is read from MainActivity in
     * onCreateView, onResume and showUserFeedbackScreen, and saveForm hands it back to
     * MainActivity before serialising.
     */
    InspectionForm inspectionForm;
    EditText altEmail2;
    private String loginUser;
    private Dialog feedbackAlertDialog;

    private BitmapManager bitmapManager;
    private AlertDialog device_block_alertDialog;
    /**
     * Collects newline-separated validation messages for the feedback dialog; each click of Add or
     * Complete starts a new builder.
     */
    StringBuilder errorMsg;
    /**
     * Signature view waiting for the result of request code 1947; onActivityResult forwards a
     * successful result to it and then clears it.
     */
    private FormSignatureViewInsp currentSignView;
    /**
     * Embedded form renderer whose callbacks do nothing; setFields calls init on it with the
     * fields, layouts, status, loading dialog and current indexes, then getCatalogs.
     */
    private FormFragment formPage = new FormFragment() {
        @Override
        public void gradeProgressStatus(String status) {

        }

        @Override
        public void enableAccessPage(boolean isToEnable) {

        }
    };
    /**
     * Field totals written by getOfflineFormProgress and getOfflineFormProgress1 through their
     * setters; the percentage is computed from them.
     */
    public int completedCount;
    public int totalCount;

    /**
     * Receives the connectivity broadcast and, for the tenant matched on CXBranding's tenant code,
     * the save-result broadcast; registerBR registers it for one of the two actions in onResume
     * and unregisterBR removes it in onPause.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the connectivity intent arrives and no camera capture was in progress,
            // gotoOnline refreshes the menus; when a capture was in progress the flag is only
            // cleared and the menus are left alone for that broadcast.
            if (intent.getAction().equals("com.selvimex.pdi.get_network_connectivity_return_intent")) {
                if (!FormAttachmentsView.isCameraSelected) {
                    FormAttachmentsView.isCameraSelected = false;
                    gotoOnline();
                }

                if (FormAttachmentsView.isCameraSelected) {
                    FormAttachmentsView.isCameraSelected = false;
                }
            }

            // The save-result extras are read only for the tenant checked here; the success flag
            // defaults to false when absent, and the returned JSON goes to the two-argument
            // handler, which selects page 0 for the success alert.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
                if (intent.getAction().equals("com.selvimex.pdi.save_form_definition_return_intent")) {
                    boolean success = intent.getBooleanExtra("com.selvimex.pdi.save_form_definition_success_value", false);
                    String meta = intent.getStringExtra("com.selvimex.pdi.save_form_definition_return_object");
                    handleSaveFormDefinitionResult(success, meta);
                }
            }

        }
    };
    /**
     * Double-tap guards for the feedback dialog: feedBackSubmitClicked blocks re-entry into the
     * Complete handler until validation fails, a save fails or runs offline, or a menu item is
     * chosen, and isCompletedClicked blocks a second status change once validation has passed.
     * showUserFeedbackScreen resets both.
     */
    boolean isCompletedClicked = false;
    boolean feedBackSubmitClicked = false;
    /**
     * Lookup widget that started handleLookup and receives the chosen master_EntityCode in
     * onActivityResult; it is cleared after each successful pick.
     */
    private FormLookupSearch curLookupClassObj;

    /**
     * Returns the static instance, which is null until some instance of this fragment has run
     * onCreateView.
     */
    public static FormDefinitionFragment getInstance() {
        return instance;
    }

    /**
     * Registers the signature view that should receive the next result for request code 1947.
     */
    public void setCurrentSignView(FormSignatureViewInsp cview) {
        currentSignView = cview;
    }

    /**
     * Merges the server's app messages into MainActivity's validation error map, keyed by field
     * key, and then shows one outcome. A SAVE_NOT_ALLOWED message wins wherever it appears.
     * Otherwise the messages are scanned in order and the first one that is a validation error
     * (when isform is false), an application message, a device block, or any message when isform
     * is false decides the dialog. With isform true and none of those, a success dialog is shown
     * instead. A null meta or message list shows a generic refusal.
     */
    protected void showAppMsgError(Meta meta, String meatStr, boolean isform) {
        // New messages are added to the map the current validation response holds and overwrite
        // entries with the same key.
        ValidateResponse validateResponse = MainActivity.getMainActivityInstance().getValidationResponse();
        Map<String, String> errorsMap = validateResponse.getAppErrorMessages();

        if (meta != null && meta.getAppMessages() != null) {
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                // Appending "" turns the field key into a string key; a null key becomes "null".
                errorsMap.put(meta.getAppMessages().get(i).getFieldKey() + "", meta.getAppMessages().get(i).getShortDesc());
            }

            validateResponse.setAppErrorMessages(errorsMap);
            validateResponse.setAppMessages(meta.getAppMessages());

            MainActivity.getMainActivityInstance().setValidationResponse(validateResponse);
        }
        // Reloaded so the status set below acts on the form MainActivity holds.
        inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        if (meta != null && meta.getAppMessages() != null) {
            String msg = "";
            int showmsg = 0;
            for (int i = 0; i < meta.getAppMessages().size(); i++) {

                // Example: messages [Validation X, SAVE_NOT_ALLOWED "Locked"] during a plain save
                // show "Locked"; during a submit the fixed submit-refused text is shown instead.
                if (meta.getAppMessages().get(i).getCode().equals("SAVE_NOT_ALLOWED")) {
                    if (isButtonSubmit) {
                        msg = "Validation errors exist. Submit is not allowed. Please review and make changes.";
                        // the refused submit leaves the form in the status it was saved with
                        inspectionForm.setInspectionStatus(MainActivity.getMainActivityInstance().getFormStatus());
                    } else
                        msg = meta.getAppMessages().get(i).getShortDesc().toString();
                    showmsg = 1;
                    MainActivity.isTryAgainPressed = false;

                    break;
                }
            }
            // The second pass runs only when no SAVE_NOT_ALLOWED message was found; msg stays
            // empty on paths that show their own dialog, so only the validation branch reaches the
            // dialog at the end.
            if (msg.equals("")) {
                for (int i = 0; i < meta.getAppMessages().size(); i++) {
                    // A message type without a type value skips both type checks and falls through
                    // to the code and isform tests.
                    if (!isform && meta.getAppMessages().get(i).getMessageType().getType() != null && meta.getAppMessages().get(i).getMessageType().getType().equals("Validation")) {
                        msg = meta.getAppMessages().get(i).getShortDesc().toString();
                        showmsg = 1;
                        MainActivity.isTryAgainPressed = false;

                        break;
                    }
                    if (meta.getAppMessages().get(i).getMessageType().getType() != null && meta.getAppMessages().get(i).getMessageType().getType().equals("Application")) {
                        MizeUtil.showDialog(MainActivity.getInstance(), meta.getAppMessages().get(i).getShortDesc().toString());
                        MainActivity.isTryAgainPressed = false;
                        break;
                    } else if (meta.getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
                        // A device block hands the raw meta JSON to handleDeviceBlock, which
                        // parses it again and offers a retry.
                        handleDeviceBlock(meatStr);
                        break;
                    } else if (!isform) {
                        MizeUtil.showDialog(MainActivity.getInstance(), meta.getAppMessages().get(i).getShortDesc().toString());
                        break;
                    } else {
                        // Reached only with isform true for a message that is neither an
                        // application message nor a device block; the submit flag picks the
                        // submitted or saved text.
                        if (isButtonSubmit) {
                            isButtonSubmit = false;
                            MizeUtil.showDialog(MainActivity.getInstance(), "Submitted Successfully");
                        } else {
                            MizeUtil.showDialog(MainActivity.getInstance(), "Saved Successfully");
                        }

                    }
                }
            }
            // isButtonSubmit is cleared here too, so the next save is treated as a plain save
            // unless an action sets it again.
            if (showmsg != 0) {
                isButtonSubmit = false;
                MizeUtil.showDialog(MainActivity.getInstance(), msg);
            }

        } else {
            MizeUtil.showDialog(MainActivity.getInstance(), "SAVE NOT ALLOWED");
        }
    }

    /**
     * Parses the meta JSON again and looks only at its first message: DEVICE_BLOCKED opens the
     * retry dialog, anything else shows its short description. Malformed JSON is logged and
     * nothing is shown, and a first message without a short description also shows nothing.
     */
    public void handleDeviceBlock(String meatStr) {
        Meta meta = null;
        try {
            meta = new Gson().fromJson(meatStr, Meta.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0
                && meta.getAppMessages().get(0).getShortDesc() != null) {
            if (meta.getAppMessages().get(0).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
                showTryAgainDialog(MainActivity.getInstance());
            } else {
                MizeUtil.showDialog(MainActivity.getInstance(), meta.getAppMessages().get(0).getShortDesc());
            }
        }

    }

    public void showTryAgainDialog(AppCompatActivity activity) {
        // Built only while no block dialog exists, so repeated block replies do not stack dialogs;
        // the retry handler clears the field so a later block can show again.
        if (device_block_alertDialog == null) {
            device_block_alertDialog = new AlertDialog.Builder(activity).create();

            String msg = activity.getResources().getString(R.string.deactivation_title);
            // Each text uses the localized label when LocalizationHelper has one and the string
            // resource otherwise.
            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Title)) != null) {
                msg = LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Title));
            }
            device_block_alertDialog.setTitle(msg);

            msg = activity.getResources().getString(R.string.deactivation_msg);

            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Msg)) != null) {
                msg = LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Msg));
            }
            device_block_alertDialog.setMessage(msg);
            // Neither back nor an outside touch closes it, so the retry button is the only way
            // out.
            device_block_alertDialog.setCancelable(false);
            device_block_alertDialog.setCanceledOnTouchOutside(false);

            msg = activity.getResources().getString(R.string.Label_TRYAGAIN);
            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_TRYAGAIN)) != null) {
                msg = LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_TRYAGAIN));
            }
            device_block_alertDialog.setButton2(msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    device_block_alertDialog.dismiss();
                    device_block_alertDialog = null;
                    // While isButtonSubmit is set, retry calls handleSubmitButton, which sets
                    // status Pending; otherwise a plain saveForm(0) runs.
                    if (isButtonSubmit) {
                        handleSubmitButton();
                    } else {
                        saveForm(0);
                    }

                }
            });

            if (device_block_alertDialog != null)
                device_block_alertDialog.show();
        }
    }

    /**
     * Submitting marks the form Pending and saves with action 1, so the success alert shows the
     * submitted text.
     */
    public void handleSubmitButton() {
        isButtonSubmit = true;
        changeStatus(STATUS_PENDING);
    }

    /**
     * This only starts the OTP check; the status becomes Approved later, after the OTP result
     * opens the feedback dialog and its Complete button passes validation.
     */
    protected void handleApproveButton() {
        isButtonSubmit = true;
        startOTPActivity();
    }

    /**
     * Collects up to two numbers from the equipment owner's contact, main phone first and
     * alternate second, each normalised by updatedMobileNumber; a missing owner, contact or number
     * gives a shorter or empty list.
     */
    private ArrayList<String> getCustomerPhoneNumbers() {
        ArrayList<String> phNumList = new ArrayList<>();
        if (inspectionForm != null) {
            if (inspectionForm.getEquipmentOwner() != null && inspectionForm.getEquipmentOwner().getOwnerContact() != null) {
                if (inspectionForm.getEquipmentOwner().getOwnerContact().getPhone() != null) {
                    String updatedMobileNumber = CommonUtilities.getInstance().updatedMobileNumber(inspectionForm.getEquipmentOwner().getOwnerContact().getPhone());
                    phNumList.add(updatedMobileNumber);
                }
                if (inspectionForm.getEquipmentOwner().getOwnerContact().getAlternatePhone() != null) {
                    String updatedMobileNumber = CommonUtilities.getInstance().updatedMobileNumber(inspectionForm.getEquipmentOwner().getOwnerContact().getAlternatePhone());
                    phNumList.add(updatedMobileNumber);
                }
            }
        }
        return phNumList;
    }

    /**
     * Passes the owner's numbers, the function code ChecklistComplete, the form id and the entity
     * name to the OTP screen; the id is unboxed into putLong, so a form without an id throws here.
     */
    public void startOTPActivity() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PH_NUM_LIST", getCustomerPhoneNumbers());
        bundle.putString("functionCode", "ChecklistComplete");
        bundle.putLong("entityId", MainActivity.getMainActivityInstance().getInspectionForm().getId());
        bundle.putString("entityName", "InspectionForm");
        Intent i = new Intent(activityInstanceFroOTP, OTPNewActivity.class);
        i.putExtras(bundle);
        // Starting from a FormTableViewActivity host sends the result there; otherwise this
        // fragment's onActivityResult receives WORK_COMP_OTP_REQUEST_INTENT_ID and opens the
        // feedback dialog.
        if (activityInstanceFroOTP instanceof FormTableViewActivity) {
            activityInstanceFroOTP.startActivityForResult(i, Constants.WORK_COMP_OTP_REQUEST_INTENT_ID);
        } else {
            startActivityForResult(i, Constants.WORK_COMP_OTP_REQUEST_INTENT_ID);
        }
    }

    /**
     * Writes the new status to both the fragment's form and MainActivity's form before saving. The
     * action code given to saveForm later picks the success text: 2 for an approval by the client
     * matched with isAClient, which shows the completed text, and 1 otherwise, which shows the
     * submitted text.
     */
    protected void changeStatus(String status) {
        if (inspectionForm != null) {
            inspectionForm.setInspectionStatus(status);
            MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus(status);
        }
        if (Utils.getInstance().isAClient("bluestar") && status.equalsIgnoreCase("Approved")) {
            saveForm(2);
        } else {
            saveForm(1);
        }
    }


		/**
		 * Builds a full-screen dialog on the host activity that collects the customer rating,
		 * remarks, signature, employee id and name, up to two email entries and technician
		 * remarks. Its Complete button validates these, writes them into the form's and
		 * requestor's extensions and calls changeStatus("Approved"). Closing it by icon or back
		 * key discards rating data and the signature through clearFeedbackData.
		 */
		private void showUserFeedbackScreen()
		{
			// Both guards are reset so a new dialog accepts one Complete attempt.
			isCompletedClicked = false;
			feedBackSubmitClicked = false;
			inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
			
			int popupType = com.selvimex.androidutils.R.layout.user_feedback_dialog;    
			// A dialog still on screen is dismissed before the field is replaced, so only one
			// feedback dialog exists at a time.
			if(feedbackAlertDialog != null && feedbackAlertDialog.isShowing())
			{
				feedbackAlertDialog.dismiss();
			}
			feedbackAlertDialog = null;
			feedbackAlertDialog = new Dialog(activityInstanceFroOTP, com.selvimex.androidutils.R.style.FullScreenDialogTheme);
			View view = activityInstanceFroOTP.getLayoutInflater().inflate(popupType, null);
			// Icon font for the close and signature-edit glyphs; the add and remove buttons use
			// the typeface loaded in onCreateView.
			typeFace = Typeface.createFromAsset(activityInstanceFroOTP.getAssets(), "fonts/ccmize.ttf");
			TextView closebtn = (TextView) view.findViewById(R.id.dialogCloseIcon_user_fb);
			closebtn.setTypeface(typeFace);	
			
		    // container receives the optional second email row added below.
		    final LinearLayout container = (LinearLayout) view.findViewById(R.id.inspcontainer);
		    final TextView addBtn = (TextView) view.findViewById(R.id.altEmail_add_btn);		    
		    addBtn.setTypeface(typeface); 
			
			closebtn.setText(getResources().getString(R.string.icon_back_arrow_title));
			closebtn.setOnClickListener(new View.OnClickListener() 
			{				
				@Override
				public void onClick(View v) 
				{
					clearFeedbackData();
					feedbackAlertDialog.dismiss();
				}
			});				
	
			TextView tvHeading = (TextView) view.findViewById(R.id.txtHeading_user_fb);
			
			TextView signatureEdit = (TextView) view.findViewById(R.id.txt_sign_edit_user_fb);
			final TextView clearRating = (TextView) view.findViewById(R.id.txt_rating_clear);
			final TextView signError = (TextView) view.findViewById(R.id.txt_sign_error);
			signatureEdit.setTypeface(typeFace);
			final EditText et_employeeId = (EditText) view.findViewById(R.id.et_employeeId_value_user_fb);
			final EditText et_employeeName = (EditText) view.findViewById(R.id.et_employeeName_value_user_fb);
			final TextView ratingErrorTv = (TextView) view.findViewById(R.id.txt_rating_error);
			final RatingBar rtRating = (RatingBar) view.findViewById(R.id.rt_rating_user_fb);
			final EditText et_remarks = (EditText) view.findViewById(R.id.et_remarks);					
			final EditText et_alt_email = (EditText) view.findViewById(R.id.altEmailTextValue);					
			final EditText et_tech_remarks = (EditText) view.findViewById(R.id.et_tech_remarks);			
			final Button btn_save = (Button) view.findViewById(R.id.btn_save_user_fb);
			LinearLayout ll_employeeDetails = (LinearLayout) view.findViewById(com.selvimex.androidutils.R.id.ll_employeeDetails);			
			LinearLayout ll_remarks = (LinearLayout) view.findViewById(com.selvimex.androidutils.R.id.ll_remarks);
			
			// The remarks and employee sections of the shared layout are shown explicitly for this
			// flow.
			ll_remarks.setVisibility(View.VISIBLE);
			ll_employeeDetails.setVisibility(View.VISIBLE);
			
			imgSignature = (ImageView) view.findViewById(R.id.iv_sign_label_user_fb);

			tvHeading.setText("Thank You");
			btn_save.setText("Complete");
			
			errorMsg = new StringBuilder();

			// The add button checks the first email box before allowing a second row: empty or
			// invalid input shows an error, a valid value inflates one extra row and hides the add
			// button until that row's remove button brings it back, so at most one extra row
			// exists.
			addBtn.setOnClickListener(new View.OnClickListener() {									
				@Override
				public void onClick(View v) {
					errorMsg = new StringBuilder();
					
					if (et_alt_email != null && et_alt_email.getText().toString().equalsIgnoreCase("")) {
						if (errorMsg.toString().trim().isEmpty())
							errorMsg.append("Please enter Additional Email Address");							
						else 
							errorMsg.append("\nPlease enter Additional Email Address");							
					} else if (!Utils.getInstance().isValidEmails(et_alt_email.getText().toString())) {
						if (errorMsg.toString().trim().isEmpty())
							errorMsg.append("Please enter valid Email");							
						else 
							errorMsg.append("\nPlease enter valid Email");								
					} else {
						// The new row's EditText is kept in altEmail2 so the Complete handler can
						// read it.
						LayoutInflater inflater =  (LayoutInflater)getActivity()
					    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    final View addView = inflater.inflate(R.layout.alternate_email_row_layout, null);
					    altEmail2 = (EditText) addView.findViewById(R.id.altEmail2);
					    addBtn.setVisibility(View.INVISIBLE);
					    container.addView(addView);
					    TextView rmvBtns = (TextView) addView.findViewById(R.id.remove_btn);
					    rmvBtns.setTypeface(typeface);
					    rmvBtns.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								((LinearLayout) addView.getParent()).removeView(addView);
								addBtn.setVisibility(View.VISIBLE);									
							}
						});
					}
					
					if(errorMsg != null && !errorMsg.toString().isEmpty()) {
						CommonUtilities.getInstance().showDialog((AppCompatActivity)getActivity(), null, "Error..!", errorMsg.toString().trim(), "Ok");
					}
				}
			});
			
			// Request code 2017 is handled in onActivityResult, which shows the drawn signature,
			// uploads it and adds it to the form's attachments.
			signatureEdit.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(activityInstanceFroOTP, MZSignatureActivity.class);					
					if(activityInstanceFroOTP instanceof FormTableViewActivity)
						activityInstanceFroOTP.startActivityForResult(intent, 2017);
					else
						startActivityForResult(intent, 2017);
				}
			});
			
			// Clearing resets both the bar and starRating, so Complete then reports the rating as
			// missing.
			clearRating.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					rtRating.setRating(0);
					starRating = 0;
				}
			});			
			
			rtRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() 
			{
				
				@Override
				public void onRatingChanged(RatingBar arg0, float rating, boolean arg2) 
				{
					starRating = rating;
				}
			});
			
			btn_save.setOnClickListener(new View.OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
					// Only the first tap runs the checks; the flag is released on validation
					// failure below, by a failed or offline save in saveForm, and by the next
					// options-menu selection.
					if(!feedBackSubmitClicked)
					{
						feedBackSubmitClicked = true;
					
						boolean isValidation = true;
						String altEmail1 = null, altEmail2Value = null;
						String alternateEmailValue = null;
						boolean isValidEmails = false;
						boolean isvalidEmail = false;
						
							try
							{
								String remark = et_remarks.getText().toString();								
								String tech_remark = et_tech_remarks.getText().toString();
								errorMsg = new StringBuilder();
								
								// Example: rating 0 with empty remarks adds both "Rating is
								// required" and the remarks message, since 0 is also below 3; a
								// rating of 2.5 with remarks passes this part.
								if(starRating == 0.0f) 
								{
									isValidation = false;
									errorMsg.append("Rating is required");
								}
								
								// The signature must already be among inspectionForm's
								// attachments, which the 2017 upload callback adds.
								if(!CommonUtilities.getInstance().isSignatureAttached(inspectionForm.getAttachments())) 
								{
									isValidation = false;
									if (errorMsg.toString().trim().isEmpty())
										errorMsg.append("Please enter Customer Signature");
									else 
										errorMsg.append("\nPlease enter Customer Signature");
								}								
								
								if(starRating < 3 && (remark == null || remark.isEmpty())) {
									isValidation = false;
									if (errorMsg.toString().trim().isEmpty())
										errorMsg.append("Please enter Customer remarks");
									else 
										errorMsg.append("\nPlease enter Customer remarks");
								}
								
								//Validate and get multiple emails to be split. 
								if (et_alt_email != null) {
									// The first box may hold several addresses and is checked with
									// isValidEmails; the added row holds one and is checked with
									// isValidEmail. Values are trimmed before checks and storage.
									if(!et_alt_email.getText().toString().trim().isEmpty()) {
										isValidEmails = Utils.getInstance().isValidEmails(et_alt_email.getText().toString().trim());
										if(!isValidEmails) {
											isValidation = false;
											if (errorMsg.toString().trim().isEmpty())
												errorMsg.append("Please enter valid email");
											else 
												errorMsg.append("\nPlease enter valid email");
										}else {
											altEmail1 = et_alt_email.getText().toString().trim();
										}								
									}
								}							
							
								if(altEmail2 != null && altEmail2.getText() != null) {
									if(!altEmail2.getText().toString().trim().isEmpty()) {										
										isvalidEmail = Utils.getInstance().isValidEmail(altEmail2.getText().toString().trim());
										if(!isvalidEmail) {
											isValidation = false;
											if (errorMsg.toString().trim().isEmpty())
												errorMsg.append("Please enter valid email");
											else 
												errorMsg.append("\nPlease enter valid email");
										}else {
											altEmail2Value = altEmail2.getText().toString().trim();
										}								
									}
								}
								
								if(altEmail1 != null && altEmail2Value != null) {
									alternateEmailValue = altEmail1 + "," + altEmail2Value;
								}else if(altEmail1 != null && (altEmail2Value == null || altEmail2Value.equalsIgnoreCase(""))){
									alternateEmailValue = altEmail1;
								}else if(altEmail2Value != null && (altEmail1 == null || altEmail1.equalsIgnoreCase(""))) {
									alternateEmailValue = altEmail2Value;
								}

								if(isValidation)
								{
									// Second guard, so one passing validation triggers a single
									// status change even after the first guard has been released.
									if(!isCompletedClicked)
									{
										isCompletedClicked = true;
										
										// The rating values go on the form's own extension,
										// created when absent; the alternate emails go on the
										// requestor's extension, reusing an existing one so its
										// other values survive.
										EntityExtension ext1 = inspectionForm.getExtension();
										if(ext1 == null) ext1 =  new EntityExtension();											
										if(alternateEmailValue != null) {
											EntityExtension extn = new EntityExtension();
											if (inspectionForm != null) {
												if (inspectionForm.getRequestor() != null) {
													if (inspectionForm.getRequestor().getExtension() != null) 
														extn = inspectionForm.getRequestor().getExtension();
												}
											}
											extn.setExtn01Value(alternateEmailValue);
											if (inspectionForm.getRequestor() == null)
												inspectionForm.setRequestor(new InspectionFormRequestor());
											inspectionForm.getRequestor().setExtension(extn);
										}											
										ext1.setExtn06Code(et_employeeName.getText().toString()); //Rating Person Name
										ext1.setExtn05Code(et_employeeId.getText().toString()); //Rating Person Id
										ext1.setExtn01Long((long) starRating); //Rating value
										ext1.setExtn09Code(remark); //Rating remark
										inspectionForm.setExtension(ext1);
										
										//For Technician remarks
										InspectionFormRequestor frm = inspectionForm.getRequestor();	
										// Technician remarks also go on the requestor's extension;
										// a requestor created in the email step above is reused
										// here.
										EntityExtension ext3 = null;
										if(frm != null) {
											if(frm.getExtension() == null)
												ext3 = new EntityExtension();
											else
												ext3 = frm.getExtension();
										} else {
											frm = new InspectionFormRequestor();
											ext3 = new EntityExtension();
										}
										ext3.setExtn02Value(tech_remark);
										frm.setExtension(ext3);
										inspectionForm.setRequestor(frm);
										
										// changeStatus saves with action 2 for the client matched
										// there and 1 otherwise; the dialog closes when the save
										// reply is handled.
										changeStatus("Approved"); //Pass approved
									}
								}
								else 
								{
									// Errors are joined with newlines and shown in one dialog,
									// then the guard is released so the user can correct and try
									// again.
									if (errorMsg != null && !errorMsg.toString().isEmpty()) {
										CommonUtilities.getInstance().showDialog(activityInstanceFroOTP, null, "Error..!", errorMsg.toString().trim(), "Ok");
									}
									
									feedBackSubmitClicked = false;
								}
							}
							catch (Exception e) 
							{
								// Exceptions are only logged, and feedBackSubmitClicked then stays
								// set.
								e.printStackTrace();
							}
					}
					}
				});
			
			// Back dismisses the dialog and clears the rating data and signature, the same as the
			// close icon; returning true consumes the key so the host does not also handle it.
			feedbackAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						feedbackAlertDialog.dismiss();
						clearFeedbackData();
						return true;
					}
					
					return false;
				}
			});
			
			feedbackAlertDialog.setContentView(view);
			// Outside touches and cancel are disabled, leaving the close icon, the back key and a
			// handled save reply as the ways the dialog closes.
			feedbackAlertDialog.setCancelable(false);
			feedbackAlertDialog.setCanceledOnTouchOutside(false);
			feedbackAlertDialog.show();
		}

		
		/**
		 * Method for clearing feedback data while pressing the cancel and back button operations.
		 */
		private void clearFeedbackData() 
		{
			// Acts only when the requestor already has an extension; it then nulls extn01Long,
			// extn01Value, extn05Code, extn06Code and extn09Code on the form's own extension and
			// removes the signature attachment through removeSignature. Values on the requestor's
			// extension, such as alternate emails and technician remarks, are kept.
			if(inspectionForm != null && inspectionForm.getRequestor() != null && inspectionForm.getRequestor().getExtension() != null) 
			{
				EntityExtension entityExt = inspectionForm.getExtension();
				if (entityExt != null) {
					entityExt.setExtn01Long(null);
					entityExt.setExtn09Code(null);
					entityExt.setExtn01Value(null);
					entityExt.setExtn06Code(null);
					entityExt.setExtn05Code(null);
				}
				List<EntityAttachment> attachment = inspectionForm.getAttachments();
				CommonUtilities.getInstance().removeSignature(attachment);				
			}
		}

		
	    /**
	     * Save path used by the tenant branch of onOptionsItemSelected. It serialises
	     * MainActivity's form and starts SaveFormDefinitionAsyncTaskPost without a result
	     * callback; for that tenant the receiver passes the save-result broadcast to
	     * handleSaveFormDefinitionResult. Without a permitted network it only shows the saved
	     * toast, and either way progress is recomputed and the form stored locally at once.
	     */
	    public void saveForm1(final int actionPerformed){
	        String json = null;
	        
	        if(isButtonSubmit) {
	        	MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus("Pending");
	        }
	        
			MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
			
			json = new Gson().toJson(MainActivity.getMainActivityInstance().getInspectionForm());
			// Cellular counts only when cellular notification is required and the user accepted
			// downloads over cellular; otherwise a Wi-Fi connection is needed.
			boolean isSyncOnCellularEnk = false;
			if(NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular){
				isSyncOnCellularEnk = true;
			}

			if(MainActivity.getMainActivityInstance().connectedToInternet() && (isSyncOnCellularEnk || NetworkDetector.isWifi)) 
			{
				String serializedForm = MainActivity.getMainActivityInstance().getSupportedJson(json);
				SaveFormDefinitionAsyncTaskPost longRunningTask = null;
				longRunningTask = new SaveFormDefinitionAsyncTaskPost(
						MainActivity.getInstance(),serializedForm,actionPerformed) ;
				longRunningTask.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
				
			}else {
				// Offline, the edit flag is cleared and the localized saved message is shown,
				// falling back to the string resource when the localized text is null or empty.
				ExpandableListFragment.isEdited = false;
				if ( LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)) != null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals("")) {
					Toast.makeText(MainActivity.getInstance(),LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainActivity.getInstance(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
				}
			}
			// Runs right after the post is started, not after its reply, so the local copy holds
			// the form as sent.
			inspectionForm.getFormInstance().setProgress(getOfflineFormProgress());
			saveFormData(inspectionForm);
	        
	    }

	    
	    /**
	     * Main save path. It copies the session locale onto the form, forces Pending for a submit
	     * when the feature flag is on, and on a permitted network posts the form with
	     * NewSaveFormDefinitionAsyncTaskPost and routes the reply to
	     * handleSaveFormDefinitionResult. actionPerformed travels to that handler as the
	     * success-alert selector: 0 save, 1 status change, 2 the client-specific approval. Offline
	     * it only shows the saved toast; progress is then recomputed and the form stored locally.
	     */
	    public void saveForm(final int actionPerformed){
	            String json = null;
	            // The screen's fields write into this fragment's form, so that is the form sent.
	            MainActivity.getMainActivityInstance().setInspectionForm(inspectionForm);
	            
	            UserSessionInfo userInfo = CommonUtilities.getInstance().getUserSessionInfo(InspectionSpecs.getActivityInstance());
	         	if (MainActivity.getMainActivityInstance().getInspectionForm() != null && MainActivity.getMainActivityInstance().getInspectionForm().getLocale() != null) {
	         		// The session's transient locale takes precedence; without one the session's
	         		// default locale fills id, language, country and name. Nothing is copied when
	         		// the form has no locale object.
	         		if(userInfo != null && userInfo.getTransientLocale() != null) {
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setId(userInfo.getTransientLocale().getId());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setLanguageCode(userInfo.getTransientLocale().getLanguageCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setCountryCode(userInfo.getTransientLocale().getCountryCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setName(userInfo.getTransientLocale().getName());
	         		}else {
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setId(userInfo.getLocale().getId());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setLanguageCode(userInfo.getLocale().getLanguageCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setCountryCode(userInfo.getLocale().getCountryCode());
	         			MainActivity.getMainActivityInstance().getInspectionForm().getLocale().setName(userInfo.getLocale().getName());
	         		}
	         	}
	         	
	            //Status update according to the feature availability
	            if(AccessControlManager.getInstance().isFeatureIncluded(InspectionSpecs.getActivityInstance(), "FEATURE_AGCO_CLIENT") && isButtonSubmit) {
	            	MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus("Pending");
	            }
				
	            // && binds tighter than ||, so the test reads: connected, and either an accepted
	            // cellular link or Wi-Fi.
	            if (MainActivity.getMainActivityInstance().connectedToInternet() &&(NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity. isDownloadOKWithCellular ||NetworkDetector.isWifi)) 
	            {
	             	InspectionForm form = MainActivity.getMainActivityInstance().getInspectionForm();
	             	
	             	// The id check below runs only with the Couchbase store enabled and a form id
	             	// present.
	             	if(MainActivity.getMainActivityInstance().isCouchEnabled) {
		                if (form.getId() != null) {
		                	Document doc = CouchbaseHandler.getInstance().getDocumentIfExist(String.valueOf(form.getId()),InspectionSpecs.getInstance().selectedSrc);
		                	// Forms created locally are sent without an id
		                	if(doc != null && doc.getProperty("isNewForm") != null && (Boolean)doc.getProperty("isNewForm") == true) {
		                		// A Gson round trip makes a deep copy, so clearing the id changes
		                		// only the posted JSON and not the form shared through
		                		// MainActivity.
		                		form = new Gson().fromJson(new Gson().toJson(form), InspectionForm.class);
		                		form.setId(null);
		                	}
		                }
	             	}
	             	
					json = new Gson().toJson(form);
					String serializedForm = MainActivity.getMainActivityInstance().getSupportedJson(json);
					// A second availability check through ConnectionManager; if it fails nothing
					// is posted and no message is shown, and only the local save below runs.
					if(ConnectionManager.getInstance().isInternetAvailable(InspectionSpecs.getActivityInstance()))
					{
						ExpandableListFragment.isEdited = false;

						// onPostExecute is overridden to dismiss the task's progress dialog while
						// the activity is alive and to choose the handler: success passes
						// actionPerformed so the alert can pick its text, failure first releases
						// both feedback guards so Complete can be tried again.
						new NewSaveFormDefinitionAsyncTaskPost(InspectionSpecs.getActivityInstance(), serializedForm ,actionPerformed) {
							@Override
							public void onPostExecute(String result)
							{
								if(progress != null && progress.isShowing() && !InspectionSpecs.getActivityInstance().isFinishing()) 
								{
				                  progress.dismiss();
				              	}
							    if(checkForSuccess()) {
									FormDefinitionFragment.this.handleSaveFormDefinitionResult(mSuccess, mReturnString, actionPerformed);
								}
								else{
									isCompletedClicked = false;
									feedBackSubmitClicked = false;
									FormDefinitionFragment.this.handleSaveFormDefinitionResult(mSuccess, mReturnString);
								}
							}
						}.executeOnExecutor(MizeAsyncTask.THREAD_POOL);
					}
	            }else {
					// Offline, the feedback guard is released here since no reply will arrive to
					// release it.
					feedBackSubmitClicked = false;
					ExpandableListFragment.isEdited = false;
					if ( LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)) != null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals("")) {
						Toast.makeText(MainActivity.getInstance(),LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(MainActivity.getInstance(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG).show();
					}
				}
	            // Runs right after the post starts, not after the reply; the offline progress
	            // percentage is stored on the form instance before the local save.
	            inspectionForm.getFormInstance().setProgress(getOfflineFormProgress());
				saveFormData(inspectionForm);
	    }

	/**
	 * Overwrites the stored copy, and its validation response when one exists, only when the form
	 * is already in the local store and mOverwrite is set; the id is dereferenced, so the form
	 * needs one.
	 */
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

	/**
	 * Chooses between the offline store and the regular store. With no connection on the
	 * NEW_INSPECTION or WORK_QUEUE screen, the form is kept offline under master_id, with
	 * syncStatus true when the current offline status is non-zero. Otherwise an already stored
	 * copy is overwritten when mOverwrite allows, tagged with isConnected, along with the current
	 * validation response.
	 */
	private void saveFormData(InspectionForm inspectionForm) {
		final InspectionForm[] forms = {inspectionForm};
		// isConnected applies the same cellular and Wi-Fi rule as saveForm, while the offline test
		// below uses the raw connection state. Example: on cellular without the user's consent,
		// the regular store branch runs with isConnected false.
		boolean isConnected = MainActivity.getMainActivityInstance().connectedToInternet()
				&& ((NetworkDetector.isCellularNetworkNotificationRequired() && MainActivity.isDownloadOKWithCellular) || NetworkDetector.isWifi);

		// Offline new inspection or work queue: keep the form in the offline store
		if (!MainActivity.getMainActivityInstance().connectedToInternet() &&
				(ExpandableListFragment.getInstance().mScreenName.equals("NEW_INSPECTION") || ExpandableListFragment.getInstance().mScreenName.equals("WORK_QUEUE"))) {
			int offlineStatus = MainActivity.getMainActivityInstance().getOfflineNewInspectionSyncStausById(master_id);
			boolean syncStatus;
			syncStatus = (offlineStatus != 0);
			MainActivity.getMainActivityInstance().saveOfflineInspectionFormToDB(master_id, forms, true, syncStatus);

		} else {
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

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setCompletedCount(int completedCount) {
		this.completedCount = completedCount;
	}

	/**
	 * Returns the completed share of fields as a whole percentage, floored. Forms with section
	 * groups sum FormProgressRules.getFieldsCount over every section; flat forms sum it over
	 * top-level fields and return from inside that branch, leaving completedCount and totalCount
	 * at 0. Example: 7 of 9 fields gives floor(77.7) = 77.0. A total of 0 gives NaN for 0
	 * completed and Infinity otherwise, since the division is done in double.
	 */
	protected double getOfflineFormProgress() {
		int count = 0;
		setTotalCount(0);
		setCompletedCount(0);
		// The rules object is built on the host activity.
		FormProgressRules formProgressRules = new FormProgressRules((AppCompatActivity) getActivity());
		if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null
				&& inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null
				&& !inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().isEmpty()) {
			for (int i = 0; i < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); i++) {
				FormProgressResponse sectionGroupCountResponse = formProgressRules.getSectionGroupCount(
						inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i));
				if (sectionGroupCountResponse.isCheckSectionGroupNA()) {
					sectionGroupCountResponse.getTotalCompletedSectionGroups();
				}

				for (int j = 0; j < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size(); j++) {

					// A section whose count throws is logged and skipped, so it adds nothing to
					// either total.
					try {
						FormProgressResponse formProgressResponse = formProgressRules
								.getFieldsCount(inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().get(j));
						// totalCount grows section by section through its setter, so it holds the
						// running sum when the loops end.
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
				// formProgressResponse is overwritten on each pass, so the counts taken for a
				// field are those from the call for its last child; a field without children is
				// counted below through a call with no child rule.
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
			// The flat path returns with its own local total and does not touch completedCount or
			// totalCount.
			return Math.floor(count * 100.0 / fieldsTotalCount);

		}
		// Only the section-group path reaches here; completedCount is set so getCompletedCount
		// matches the returned percentage.
		setCompletedCount(count);
		return Math.floor(getCompletedCount() * 100.0 / getTotalCount());
	}

	/**
	 * Variant that reads section results from ExpandableListFragment.sectionGroups while sizing
	 * its loops from inspectionForm. For a section group whose result reports NA, that result's
	 * completed-group value is added and its fields' completions are skipped; other groups add
	 * their completed fields. The percentage is floored like in getOfflineFormProgress.
	 */
	protected double getOfflineFormProgress1() {

		int count = 0, count_spain = 0;

		setTotalCount(0);
		setCompletedCount(0);

		FormProgressRules formProgressRules = new FormProgressRules(InspectionFormActivity.getInstance());

		for (int i = 0; i < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size(); i++) {
			FormProgressResponse sectionGroupCountResponse = formProgressRules.getSectionGroupCount(
					ExpandableListFragment.getInstance().sectionGroups.get(i));
			// Example: if this group is NA and reports 5, count grows by 5 while its sections
			// below add only to the total.
			if (sectionGroupCountResponse.isCheckSectionGroupNA()) {
				count += sectionGroupCountResponse.getTotalCompletedSectionGroups();
			}

			for (int j = 0; j < inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().get(i).getSections().size(); j++) {

				try {
					// Section counts come from ExpandableListFragment.sectionGroups at the same
					// indexes as the loop over inspectionForm.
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
		// The completed count kept depends on the same tenant test used inside the loop.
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

	/**
	 * Reply handler that, on success with a submit that returned app messages, shows them and
	 * restores master_status. Otherwise it adopts items[0] as MainActivity's form, updates status
	 * and status name, stores it and its meta when a local copy exists, and treats an unchanged
	 * status after a submit as a failed submit. After that it refreshes header, menus and fields,
	 * and for a submit deletes the local copy and turns off the options menu. On failure it
	 * restores the status, updates matching cached forms and shows the messages. Exceptions are
	 * swallowed.
	 */
	public void handleSaveFormDefinitionResult1(boolean result, String response) {
		try {
			if (result) {
				Meta meta = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
				MainActivity.getMainActivityInstance().setMetaData(meta);
				if (isButtonSubmit && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
					isButtonSubmit = false;
					showAppMsgError(meta, new JSONObject(response).get("meta").toString(), result);

					inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
					inspectionForm.setInspectionStatus(master_status);
				} else {
					InspectionForm[] forms = new Gson().fromJson(new JSONObject(response).get("items").toString(), InspectionForm[].class);
					MainActivity.getMainActivityInstance().setInspectionForm(forms[0]);
					MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
					// The literal string "null" is treated like a missing name; the status name
					// then falls back to the localized label for the status code, or the code
					// itself.
					if (forms[0].getInspectionStatusName() != null && !forms[0].getInspectionStatusName().equals("null")) {
						MainActivity.getMainActivityInstance().setFormStatusName(forms[0].getInspectionStatusName());
					} else {
						String status = forms[0].getInspectionStatus();
						String statusName = LocalizationHelper.getLabelDisplayValue(status) != null ? LocalizationHelper.getLabelDisplayValue(status) : status;
						MainActivity.getMainActivityInstance().setFormStatusName(statusName);
					}
					// The reply's form is stored, and its meta saved under its id, only when a
					// local copy already exists.
					if (forms != null && forms[0] != null && MainActivity.getMainActivityInstance().getForm(forms[0].getId().toString()) != null) {
						MainActivity.getMainActivityInstance().saveFormToDB(forms, true);
						Meta meta1 = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
						if (meta1 != null && forms[0].getId() != null) {
							MainActivity.getMainActivityInstance().saveMetaToDB(meta1, forms[0].getId().toString());
						}
					}
					inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
					// Example: master_status "Draft", a submit posted, and the server returns
					// "Draft" again: the submit-failed dialog appears and the method returns
					// before any refresh.
					if (MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus().equals(master_status) && isButtonSubmit) {
						if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)) != null && !LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)).equals("")) {
							MizeUtil.showDialog(MainActivity.getInstance(), getResources().getString(R.string.submit_failed), LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Msg_Submit_Failed)));
						} else {
							MizeUtil.showDialog(MainActivity.getInstance(), getResources().getString(R.string.submit_failed));
						}
						return;
					}
					// master_status takes the status code from the reply, so later comparisons
					// here use codes.
					inspFormStatus = forms[0].getInspectionStatus();
					master_status = inspFormStatus;
					showHeader(displayActionBarTitle());
					showOrHideSubmitButton();

					mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
					// The catalog cache is cleared before rebuilding so the new definition's
					// catalogs are loaded.
					FormFragment.catalogs.clear();
					setQuestions(groupIndex, childIndex);
					setFields(groupIndex, childIndex);
					// After a submit the header is refreshed again, the local copy deleted and the
					// options menu turned off; a plain save shows the success alert instead.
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
						MainActivity.getMainActivityInstance().deleteFormFromDB(forms[0].getId().toString());
						mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
					} else {
						ExpandableListFragment.isEdited = false;
						showSuccessAlert();
						}
				}
			} else {
				// On failure the whole response body is parsed as Meta, whereas
				// handleSaveFormDefinitionResult reads its meta member.
				Meta meta = new Gson().fromJson(new JSONObject(response).toString(), Meta.class);
				inspectionForm.setInspectionStatus(master_status);
				// Each cached form array whose first form has the same id gets MainActivity's last
				// status and is written back to the local store.
				ArrayList<InspectionForm[]> inspFormArrayList = MainActivity.getMainActivityInstance().getForms();
				if (inspFormArrayList != null && inspFormArrayList.size() > 0) {
					for (int i = 0; i < inspFormArrayList.size(); i++) {
						if (inspFormArrayList.get(i)[0].getId() != null && inspectionForm.getId() != null &&
								inspFormArrayList.get(i)[0].getId().toString().equalsIgnoreCase(inspectionForm.getId().toString())) {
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
	 * Reply handler without an action code; page 0 makes the success alert show the saved text.
	 */
	public void handleSaveFormDefinitionResult(boolean result, String response) {
		handleSaveFormDefinitionResult(result, response, 0);
	}

	/**
	 * Applies a save reply. On success it takes items[0] as MainActivity's form, updates status
	 * and status name, stores the form and its meta when a local copy exists, deletes that copy
	 * after a status change, shows the success alert chosen by pageToSelect and re-renders when
	 * the status is no longer Draft. On failure it restores the previous status and shows the
	 * server messages through showAppMsgError. Either way an open feedback dialog is closed.
	 */
	public void handleSaveFormDefinitionResult(boolean result, String response, int pageToSelect) {
		try {
			if (result) {
				// The try-again state is cleared because a successful reply has arrived.
				MainActivity.isTryAgainPressed = false;
				InspectionForm[] forms = new Gson().fromJson(new JSONObject(response).get("items").toString(), InspectionForm[].class);
				MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
				if (forms[0].getInspectionStatusName() != null && !forms[0].getInspectionStatusName().equals("null")) {
					MainActivity.getMainActivityInstance().setFormStatusName(forms[0].getInspectionStatusName());
				} else {
					String status = forms[0].getInspectionStatus();
					String statusName = LocalizationHelper.getLabelDisplayValue(status) != null ? LocalizationHelper.getLabelDisplayValue(status) : status;
					MainActivity.getMainActivityInstance().setFormStatusName(statusName);
				}
				master_status = MainActivity.getMainActivityInstance().getFormStatusName();
				// ExpandableListFragment's mast_stat mirrors the status name from the reply, which
				// can be null.
				ExpandableListFragment.getInstance().mast_stat = forms[0].getInspectionStatusName();
				showHeader(displayActionBarTitle());
				// The server copy replaces MainActivity's form; this fragment's inspectionForm and
				// mForm are not reassigned here.
				MainActivity.getMainActivityInstance().setInspectionForm(forms[0]);
				// Only forms that already have a local copy are rewritten, so a form never stored
				// locally stays unstored.
				if (forms != null && forms[0] != null && MainActivity.getMainActivityInstance().getForm(forms[0].getId().toString()) != null) {
					MainActivity.getMainActivityInstance().saveFormToDB(forms, true);
					System.out.println("saveformtodb --> handleSaveFormDefinitionResult");
					Meta meta1 = new Gson().fromJson(new JSONObject(response).get("meta").toString(), Meta.class);
					if (meta1 != null && forms[0].getId() != null) {
						MainActivity.getMainActivityInstance().saveMetaToDB(meta1, forms[0].getId().toString());
					}
				}
				// For a status change the local copy is removed and both activities rebuild their
				// options menus for the new status.
				if (isButtonSubmit) {
					isButtonSubmit = false;
					showHeader(displayActionBarTitle());
					ExpandableListFragment.isEdited = false;
					NewInspectionFormFragment.isNewFormCreated = true;
					MainActivity.getMainActivityInstance().deleteFormFromDB(forms[0].getId().toString());
					InspectionFormActivity.getInstance().invalidateOptionsMenu();
					InspectionSpecs.getActivityInstance().invalidateOptionsMenu();
				} else {
					ExpandableListFragment.isEdited = false;
				}

				// pageToSelect is the actionPerformed from saveForm: 1 shows the submitted text, 2
				// the completed text for the matching client, 0 the saved text. isButtonSubmit is
				// always false at this point, so only this value decides.
				showSuccessAlert(pageToSelect);

				// Refresh questions and fields once the form has left the draft state
				if(forms!=null && forms[0]!=null && forms[0].getInspectionStatus()!=null && !forms[0].getInspectionStatus().equalsIgnoreCase("Draft")){
					// inspFormStatus takes the new status so the re-render passes it to
					// formPage.init.
					inspFormStatus =  forms[0].getInspectionStatus();
					setQuestions(groupIndex,childIndex);
					setFields(groupIndex,childIndex);
				}

			} else {
				// Failure replies carry a meta member and may carry items; when items are present,
				// their status becomes both MainActivity's status and its form's status.
				JSONObject jsonResponse = new JSONObject(response);
				Meta meta = new Gson().fromJson(jsonResponse.get("meta").toString(), Meta.class);
				InspectionForm[] forms = jsonResponse.has("items") ? new Gson().fromJson(jsonResponse.get("items").toString(), InspectionForm[].class) : null;
				if (forms != null && forms.length > 0) {
					MainActivity.getMainActivityInstance().setFormStatus(forms[0].getInspectionStatus());
					MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus(forms[0].getInspectionStatus());
				}

				// Without items, getFormStatus still holds the status MainActivity last recorded.
				// Example: a submit set Pending locally, the server refuses without items, and the
				// form goes back to the earlier status such as Draft.
				inspectionForm.setInspectionStatus(MainActivity.getMainActivityInstance().getFormStatus());
				ExpandableListFragment.getInstance().mast_stat = inspectionForm.getInspectionStatusName();
				showAppMsgError(meta, jsonResponse.get("meta").toString(), false);
			}
			// The feedback dialog closes after either outcome, and a FormTableViewActivity host is
			// finished with it.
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

	/**
	 * Visibility rule for save and submit only: Draft, NeedInfo and "Need Info" show both; for
	 * non-dealers Pending shows save alone; any other status hides both.
	 */
	public void showOrHideSubmitButton1() {
		try {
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

			// Submit is then hidden without a connection or on cellular without consent, even for
			// editable statuses.
			if (!MainActivity.getMainActivityInstance().connectedToInternet() ||
					(NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular)) {
				mSubmitMenu.setVisible(false);
			}
		} catch (Exception e) {

		}
	}

    /**
     * Visibility for submit button
     */
    public void showOrHideSubmitButton() {
        // For the tenant, visibility comes from showOrHideMenu; otherwise the status is read from
        // MainActivity's form, falling back to MainActivity's status.
        try{
            if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
            	showOrHideMenu();
            }else {

                String formStatus ="";
                if(MainActivity.getMainActivityInstance().getInspectionForm()!=null && MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus()!=null ){
                    formStatus = MainActivity.getMainActivityInstance().getInspectionForm().getInspectionStatus();
                }
                else{
                    formStatus = MainActivity.getMainActivityInstance().getFormStatus();
                }

                // Dealers get save and submit in editable statuses and nothing otherwise; other
                // users also get save, approve, need info and reject while the form is Pending.
                // The mSaveMenu null check stands in for all five items.
                if(loginUser.equals("dealer")) {
                    if(formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(true);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }
                    else{
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(false);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }

                    }

                }else {
                    if(formStatus.equals("Draft") || formStatus.equals("NeedInfo") || formStatus.equals("Need Info")) {
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(true);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }
                    else if(formStatus.equals("Pending")) {
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(true);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(true);
                            mNeedInfoMenu.setVisible(true);
                            mRejectMenu.setVisible(true);
                        }
                    }
                    else{
                        if (mSaveMenu != null) {
                            mSaveMenu.setVisible(false);
                            mSubmitMenu.setVisible(false);
                            mApproveMenu.setVisible(false);
                            mNeedInfoMenu.setVisible(false);
                            mRejectMenu.setVisible(false);
                        }
                    }

                }
                // Offline, every action except save is hidden; unlike showOrHideMenu, the cellular
                // rule is not applied here.
                if(!MainActivity.getMainActivityInstance().connectedToInternet()){
                    if(mSaveMenu!=null) {
                        mSubmitMenu.setVisible(false);
                        mApproveMenu.setVisible(false);
                        mNeedInfoMenu.setVisible(false);
                        mRejectMenu.setVisible(false);
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Save and submit rule that re-reads the user type first; it recognises "NeedInfo" but not
     * "Need Info", and hides submit without a permitted network.
     */
    protected void showOrHideMenu1()
    {

        try {
        	loginUser=  MainActivity.getMainActivityInstance().getPreference("TYPECODE");
            if(loginUser.equals("dealer"))
            {
            	if(inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo")){
            		 mSaveMenu.setVisible(true);
            		 mSubmitMenu.setVisible(true);
            	}
            	else {
            		 mSaveMenu.setVisible(false);
            		 mSubmitMenu.setVisible(false);
            	}
            }
            else{ 
            	if(inspFormStatus.equals("Draft") || inspFormStatus.equals("NeedInfo")){
            		 mSaveMenu.setVisible(true);
            		 mSubmitMenu.setVisible(true);
            	}
            	else if(inspFormStatus.equals("Pending")){
            		mSaveMenu.setVisible(true);
           		    mSubmitMenu.setVisible(false);	            		
            	}else {
           		    mSaveMenu.setVisible(false);
           		    mSubmitMenu.setVisible(false);
            	}
            }
        	  
    	     if(!MainActivity.getMainActivityInstance().connectedToInternet() || (NetworkDetector.isCellularNetworkNotificationRequired() && !MainActivity.isDownloadOKWithCellular)){
              mSubmitMenu.setVisible(false);
          
             }
              
        }
        catch(Exception e)
        {}
    }

    protected void showSuccessAlert() {


        showSuccessAlert(0);
    }

    /**
     * Info dialog built on InspectionSpecs' activity and not cancelable. check 1, or a still-set
     * submit flag, picks the submitted text; check 2 for the client matched by isAClient picks the
     * completed text; anything else the saved text. Localized messages are used when present and
     * non-empty, and OK then calls navigateToLandingScreen.
     */
    protected void showSuccessAlert(int check) {


        AppCompatActivity activityInstance=InspectionSpecs.getInstance().getActivityInstance();
        final AlertDialog alertDialog = new AlertDialog.Builder(activityInstance).create();
        String savetext = getResources().getString(R.string.ok);
        alertDialog.setTitle("Info");
        alertDialog.setCancelable(false);
        if(isButtonSubmit || check==1){
            if(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success))!=null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)).equals(""))
                alertDialog.setMessage(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Submit_Success)));
            else
                alertDialog.setMessage(getResources().getString(R.string.submitted_success));

        }else{
            if(check==2 && Utils.getInstance().isAClient("bluestar")){
                alertDialog.setMessage(getResources().getString(R.string.completed_success));
            }else{
                if(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success))!=null && !LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)).equals(""))
                    alertDialog.setMessage(LocalizationHelper.getMessageDisplayValue(getResources().getString(R.string.Msg_Form_Saved_Success)));
                else
                    alertDialog.setMessage(getResources().getString(R.string.save_success));
            }

        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,savetext,new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
                navigateToLandingScreen();
            }
        });
        alertDialog.show();
    }

    /**
     * Connectivity changes refresh the menus only for the tenant; others ignore them here.
     */
    public void gotoOnline() {
    	if(CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
    	showOrHideMenu();
    	}

	}

    public void onAttach(AppCompatActivity activity) {
        super.onAttach(activity);

    }

    /**
     * Inflates the form screen, publishes this fragment through instance and
     * InspectionFormActivity, reads the form, user type and navigation arguments, wires the
     * arrows, spinner and not-applicable toggle, and shows the loading dialog. Initial arrow
     * visibility depends on whether the position is the first or last one. A setup exception is
     * logged and the loading dialog dismissed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = null;
        rootView = inflater.inflate(R.layout.pdi_form_definitiont, container, false);
        instance=this;
        activityInstanceFroOTP = (AppCompatActivity) getActivity();
		FormAttachmentsView.isCameraSelected = false;//for setting capturing images by camera

        InspectionFormActivity.getInstance().formDefinitionFragment = this;
        // mForm below is read through this form's definition; a missing definition throws inside
        // the inner try and is only logged.
        inspectionForm=MainActivity.getMainActivityInstance().getInspectionForm();
        loginUser=  MainActivity.getMainActivityInstance().getPreference("TYPECODE");
        typeface = Typeface.createFromAsset(((AppCompatActivity)getActivity()).getAssets(), "fonts/ccmize.ttf");//for changing arrow icons
        FormLeftNavigationHelper.getInstance().loadNewLeftMenu(InspectionFormActivity.getInstance(), InspectionFormActivity.getInstance().frameView.getRootView());
        try {
            if (getArguments() != null) {
                try {
                    groupIndex=getArguments().getInt("groupPosition");

                    childIndex = getArguments().getInt("childPosition");

                    // Without the overwrite argument mOverwrite becomes false; without any
                    // arguments it keeps its initial true.
                    mOverwrite = getArguments().getBoolean("overwrite", false);
                    mID = getArguments().getString("id");
                    master_id = getArguments().getString("master_id");
                    inspFormStatus= getArguments().getString("inspFormStatus");
                    inspFormStatusName= getArguments().getString("inspFormStatusName");
                    master_InspectionCode = getArguments().getString("master_InspectionCode");
                    mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The form's own status replaces the inspFormStatus argument read above.
            inspFormStatus = inspectionForm.getInspectionStatus();
            mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLayout);
            mainFormLayout = (LinearLayout) rootView.findViewById(R.id.mainFormLayout);
            imgLeftArrowIcon = (TextView) rootView.findViewById(R.id.imgLeftArrowIcon);
            imgLeftArrowIcon.setTypeface(typeface);
            imgRightArrowIcon = (TextView) rootView.findViewById(R.id.imgRightArrowIcon);
            imgRightArrowIcon.setTypeface(typeface);
            // Reports that this fragment contributes to the options menu, so onCreateOptionsMenu
            // is called for it.
            setHasOptionsMenu(true);
            textTitle=(TextView)rootView.findViewById(R.id.textTitle);
            subTitle = (TextView) rootView.findViewById(R.id.subTitle);
            imgLeftArrow = (LinearLayout) rootView.findViewById(R.id.imgleftArrow);
            topLayout = (LinearLayout) rootView.findViewById(R.id.topLayout);
            imgRightArrow = (LinearLayout) rootView.findViewById(R.id.imgRightArrow);
            fieldGroupsLayout = (LinearLayout) rootView.findViewById(R.id.fieldGroupsLayout);
            fieldGroupSpinner = (MySpinner) rootView.findViewById(R.id.fieldGroupSpinner);
            fieldGroupSpinner.setFragment(this);
            fieldGroupSpinnerArrow = (TextView) rootView.findViewById(R.id.fieldGroupSpinnerArrowIcon);
            fieldGroupSpinnerArrow.setTypeface(typeface);
            fieldGroupTextLayout = (LinearLayout) rootView.findViewById(R.id.fieldGroupTextLayout);
	    notApplyBtn = (ToggleButton) rootView.findViewById(R.id.notApplyBtn);
            tvSpinner = (TextView) rootView.findViewById(R.id.tvSpinner);
            // Tapping the "n of total" text swaps the text row for the spinner row, rebuilds the
            // adapter through setQuestions and opens the list.
            tvSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    fieldGroupsLayout.setVisibility(View.VISIBLE);
                    fieldGroupSpinner.setAdapter(adapter);
                    setQuestions(groupIndex,childIndex);
                    fieldGroupSpinner.performClick();
                }
            });
            tvSpinnerArrow = (TextView) rootView.findViewById(R.id.tvSpinnerArrowIcon);
            tvSpinnerArrow.setTypeface(typeface);
            tvSpinnerArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fieldGroupTextLayout.setVisibility(View.GONE);
                    fieldGroupsLayout.setVisibility(View.VISIBLE);
                    fieldGroupSpinner.setAdapter(adapter);
                    setQuestions(groupIndex,childIndex);
                    fieldGroupSpinner.performClick();
                }
            });
            fieldGroupSpinnerArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fieldGroupSpinner.performClick();
                }
            });
            // Choosing the current entry only refreshes labels and the count; choosing another
            // moves fieldGroupIndex there, updates the arrows and re-renders the section.
            fieldGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (fieldGroupIndex == i) {
                        setQuestions(groupIndex, childIndex);
                        setQuestionsCount();
                    } else {
                        fieldGroupIndex = i;
                        setQuestions(groupIndex,childIndex);
                        setQuestionsCount();
                        updateLeftRightArrows();
                        setFields(groupIndex,childIndex);
                    }
                }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				 setQuestions(groupIndex,childIndex);
				 setQuestionsCount();
				
			}
		});
            // Returning true on ACTION_UP consumes the touch, so the spinner's own tap handling
            // does not open it; labels are refreshed instead, and the list opens only through
            // performClick from the text and arrow views.
            fieldGroupSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        setQuestions(groupIndex,childIndex);
                        setQuestionsCount();
                        return true;
                    }
                    return false;
                }
            });
            // A new loading dialog replaces any earlier one each time the view is created.
            if (progressBar != null) {
                progressBar = null;
            }
            // Indeterminate and not cancelable, shown at once with a custom layout; its text is
            // localized when a label exists.
            progressBar = ProgressDialog.show(MainActivity.getInstance(), null, null, true, false);
            progressBar.setContentView(R.layout.progress);
            TextView progressText = (TextView) progressBar.findViewById(R.id.txtLoading);
            if(LocalizationHelper.getMessageDisplayValue(MainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait))!=null)
                progressText.setText(LocalizationHelper.getMessageDisplayValue(MainActivity.getInstance().getResources().getString(R.string.Label_LoadingPlsWait)));
            // Arrow setup for section-group forms takes the sizes from
            // ExpandableListFragment.sectionGroup, so that list must already match this form.
            if (inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null && inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups()!= null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size() > 0) {
                int groupLength = ExpandableListFragment.sectionGroup.size();
                int childLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                int fieldGroupLength= ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();

                // Example: with 3 groups, the last holding 2 sections, and a last section with one
                // field, position (2, 1, 0) hides the right arrow at once.
                if (groupIndex == groupLength - 1 && childIndex == childLength - 1 && fieldGroupIndex == fieldGroupLength - 1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }

                // With single-question mode off, reaching the last section is enough to hide the
                // right arrow.
                if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")) {
                    if (groupIndex == groupLength - 1 && childIndex == childLength - 1) {
                        imgRightArrow.setVisibility(View.INVISIBLE);
                    }
                }

                // The first section of the first group has nothing before it, so the left arrow
                // starts hidden.
                if (groupIndex == 0 && childIndex == 0) {
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                }
                // Both arrows go through checkAttachement, which may ask before leaving a section
                // with a failing attachment.
                imgLeftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkAttachement(OPTION_LEFT);
                    }
                });

                imgRightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    	checkAttachement(OPTION_RIGHT);
                    }
                });
            }else if(inspectionForm!=null && inspectionForm.getFormInstance()!=null && inspectionForm.getFormInstance().getFormDefinition()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields().size()>0){
            	// Flat forms have no section navigation, so the title row with the arrows is
            	// hidden.
            	topLayout.setVisibility(View.GONE);            	
            }
            else if(inspectionForm!=null && inspectionForm.getFormInstance()!=null && inspectionForm.getFormInstance().getFormDefinition()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSections()!=null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSections().size()>0){
            	// form with plain sections: nothing to adjust here
            }
            else{
                // No renderable form: the loading dialog closes, the options menu is removed, both
                // arrows are hidden and a toast is shown.
                if(progressBar!=null)
                    progressBar.dismiss();
                setHasOptionsMenu(false);
                imgLeftArrow.setVisibility(View.INVISIBLE);
                imgRightArrow.setVisibility(View.INVISIBLE);
                Toast.makeText(MainActivity.getInstance(),"No Form Available",Toast.LENGTH_SHORT).show();
            }
            // Toggling marks the form edited and writes "Y" or "N" into the current section's skip
            // rules on the shared section group list. It then revalidates every child field of
            // that section with the helper chosen by the client feature flag, refreshes progress
            // and updates the NA flags that checkAttachement reads.
            notApplyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ExpandableListFragment.isEdited = true;

                    if (notApplyBtn.isChecked()) {

                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections()
                                .get(childIndex).setSkiprules("Y");
                    } else {
                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections()
                                .get(childIndex).setSkiprules("N");
                    }

                    List<Field> eachSectionfields = getAllSectionFields(ExpandableListFragment.sectionGroup
                            .get(groupIndex).getSections().get(childIndex));

                    //call validation check handler
                    if (AccessControlManager.getInstance().isFeatureIncluded(
                            InspectionSpecs.getInstance().getActivityInstance(), "FEATURE_AGCO_CLIENT"))
                        AgcoValidationHelper.validateForm(
                                InspectionSpecs.getInstance().getActivityInstance(), mForm,
                                eachSectionfields);
                    else
                        ValidationHelper.validateForm(
                                InspectionSpecs.getInstance().getActivityInstance(), mForm, eachSectionfields);

                    ExpandableListFragment.getInstance().showProgress();

                    setNAFlagStatus(mForm, groupIndex, childIndex);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            if(progressBar!=null)
                if(progressBar.isShowing())
                    progressBar.dismiss();
        }
        // For the clients matched by isAClient, cellular downloads are always accepted, so
        // whenever cellular notification is required the save and menu network checks accept
        // cellular too.
        if(Utils.getInstance().isAClient("bluestar")){
            MainActivity.isDownloadOKWithCellular = true; //allow downloading over cellular data
        }

        if(Utils.getInstance().isAClient("lp")){
            MainActivity.isDownloadOKWithCellular = true; //allow downloading over cellular data
        }
        return rootView;
    }

    /**
     * Runs before either arrow moves. Unless the group or section is marked not applicable, it
     * walks each child field of the current section with a running index i that matches the keys
     * of FormFragment.attachmentLayout; the first child that has an error, is of type attachment
     * and whose layout is visible opens a confirmation dialog instead of moving. Example: field
     * groups [[a, b], [c]] give a, b and c the indexes 0, 1 and 2.
     */
    public void checkAttachement(final int option) {
        boolean alretPopShown = false;
        int i;
        int j;

        try {
            // Error keys are field ids as strings, as stored by showAppMsgError.
            Map<String, String> map = MainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages();
            if (MainActivity.getMainActivityInstance().getParentNAFlag()
                    || MainActivity.getMainActivityInstance().getNAFlag()) {

            } else {
                // Starts at -1 because it is incremented before each use.
                i = -1;
                for (int j2 = 0; j2 < ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size(); j2++) {
                    for (j = 0; j < ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().size(); j++) {
                        ++i;
                        if (map.get("" + ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().get(j).getId()) != null &&
                                ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(j2).getFieldList().get(j).getType().toLowerCase().equals("attachment")
                                && FormFragment.attachmentLayout.get(i) != null) {
                            // alretPopShown stops the finally block from also moving, because
                            // finally still runs after this return.
                            if (FormFragment.attachmentLayout.get(i).getVisibility() == View.VISIBLE) {
                                alretPopShown = true;
                                showTwoButtonDialog(option);
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Also reached after an exception in the check, so a missing validation response or
            // layout map still lets navigation proceed.
            if (!alretPopShown) {
                if (option == OPTION_RIGHT) {
                    handleRightArrow();
                } else if (option == OPTION_LEFT) {
                    handleLeftArrow();
                }
            }
        }


    }

    /**
     * In both directions the button labelled with the direction moves and the OK button stays:
     * going right, positive "Next" calls handleRightArrow and negative "OK" closes; going left,
     * negative "Previous" calls handleLeftArrow and positive "OK" closes. Title and message use
     * localized labels with resource fallbacks.
     */
    private void showTwoButtonDialog(final int option) {
        // Building an Alert Dialog with two buttons
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.getInstance()).create();
        String nextTxt = "", prevText = "";

        if (option == OPTION_RIGHT) {
            nextTxt = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NEXT)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_NEXT)) : getResources().getString(R.string.next);
            prevText = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) : getResources().getString(R.string.ok);
        } else if (option == OPTION_LEFT) {
            prevText = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PREV)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PREV)) : getResources().getString(R.string.previous);
            nextTxt = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_OK)) : getResources().getString(R.string.ok);
        }

        String attachmentMandatoryStr = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN)) : MainActivity.getInstance().getResources().getString(R.string.attachment_man_title);
        String attachmentMandatoryInfoStr = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO)) != null ? LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_ATTACHMENT_MAN_INFO)) : MainActivity.getInstance().getResources().getString(R.string.attachment_man_info);

        alertDialog.setTitle(attachmentMandatoryStr);
        alertDialog.setMessage(attachmentMandatoryInfoStr);

        // Setting positive button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, nextTxt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (option == OPTION_RIGHT) {
                    handleRightArrow();
                } else if (option == OPTION_LEFT) {
                    alertDialog.dismiss();
                    return;

                }

            }
        });

        // Setting negative button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, prevText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (option == OPTION_RIGHT) {
                        alertDialog.dismiss();
                        return;
                    } else if (option == OPTION_LEFT) {
                        handleLeftArrow();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Recomputes arrow visibility after a spinner jump. The left arrow hides in the first section
     * of the first group when on its first field group or when it has only one. At the last
     * section of the last group the right arrow hides when fieldGroupIndex is the section's last
     * field; elsewhere both arrows show.
     */
    public void updateLeftRightArrows() {

        int iFieldGroupLength = getFieldGroupLength();
        int sectionChild = 0;
        int sectionGroupRow = ExpandableListFragment.sectionGroup.size();


        sectionChild = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
        int fieldGroupIndexRow = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();


        if (groupIndex == 0 && childIndex == 0 && (iFieldGroupLength == 1 || fieldGroupIndex == 0)) {
            imgLeftArrow.setVisibility(View.INVISIBLE);
        } else {
            imgLeftArrow.setVisibility(View.VISIBLE);
        }
        if (groupIndex == sectionGroupRow - 1 && childIndex == sectionChild - 1 &&
                (iFieldGroupLength == iFieldGroupLength || fieldGroupIndex == iFieldGroupLength)) {

            if (fieldGroupIndex == fieldGroupIndexRow - 1) {
                imgRightArrow.setVisibility(View.INVISIBLE);
            } else {
                imgRightArrow.setVisibility(View.VISIBLE);
            }
        } else {
            imgRightArrow.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A form is editable when no outside entity lock is held and its status is Draft or NeedInfo,
     * or Pending for a user whose SB_INSPECTION group is company.
     */
    private boolean isInEditMode() {
        boolean bEditMode = false;
        if (!MainActivity.getMainActivityInstance().isOutsideEntityLock && inspectionForm.getInspectionStatus() != null) {
            if (inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft")
                    || inspectionForm.getInspectionStatus().equalsIgnoreCase("NeedInfo")
                    || (isAdmin() && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))) {
                bEditMode = true;
            }
        }
        return bEditMode;
    }

    /**
     * Example: fieldGroupIndex 2 with 5 spinner entries shows "3 of 5"; with no entries counted it
     * shows "3 of 1". The text row appears only in single-question mode, and the spinner row is
     * hidden afterwards in every case.
     */
    public void setQuestionsCount() {

        currQuestion = fieldGroupIndex;

        if (totalQuestions > 0) {
            tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);
        } else {
            tvSpinner.setText((currQuestion + 1) + " of " + "1");
        }

        if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("false")) {
            fieldGroupTextLayout.setVisibility(View.GONE);
        } else {
            fieldGroupTextLayout.setVisibility(View.VISIBLE);
        }
        fieldGroupsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with MainActivity's inflater rather than the one passed in.
        MainActivity.getInstance().getMenuInflater().inflate(R.menu.bs_insp_menu, menu);
        enableBlueStarMenuOptions(menu);
    }

    /**
     * Turns items on from status, role and lock state: Draft gives save and submit to users
     * without a view-only role when no outside lock is held; Pending gives them approve, and save
     * to company-group users; print is offered whenever a status exists and is withdrawn with
     * submit when offline. Save and approve are never hidden here, so their starting visibility
     * comes from the menu resource.
     */
    private void enableBlueStarMenuOptions(Menu menu) {
        InspectionForm inspectionForm = this.inspectionForm;

        MenuItem itemSave = menu.findItem(R.id.saveItem);
        MenuItem itemSubmit = menu.findItem(R.id.submit);
        MenuItem itemApprove = menu.findItem(R.id.approve);
        MenuItem itemPrintPdf = menu.findItem(R.id.printPdf);
        // True when the user holds one of Access_Control_Key_Constants.VIEW_ONLY_ROLES.
        boolean isUserRoleExist = AccessControlManager.getInstance().isUserRoleExist(InspectionSpecs.getInstance().getActivityInstance(), Arrays.asList(Access_Control_Key_Constants.VIEW_ONLY_ROLES));

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (!isUserRoleExist
                    && !MainActivity.getMainActivityInstance().isOutsideEntityLock
                    && inspectionForm.getInspectionStatus().equalsIgnoreCase("Draft")) {
                itemSave.setVisible(true);
                itemSubmit.setVisible(true);
            }
            if (!isUserRoleExist
                    && !MainActivity.getMainActivityInstance().isOutsideEntityLock
                    && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")) {
                if (isAdmin()) {
                    itemSave.setVisible(true);
                }
                itemApprove.setVisible(true);
            }
            itemPrintPdf.setVisible(true);

            if (!ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
                itemPrintPdf.setVisible(false);
                itemSubmit.setVisible(false);
            }

        }
    }

    /**
     * All three role tests compare the SB_INSPECTION group name case-insensitively, with
     * technician, dealer and company.
     */
    private boolean isTechnician() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("technician");
    }

    private boolean isDealer() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("dealer");
    }

    private boolean isAdmin() {
        return Utils.getInstance().getGroupName(InspectionSpecs.getInstance().getActivityInstance(), "SB_INSPECTION").equalsIgnoreCase("company");
    }

    /**
     * Menu rules for the PDI module: every item starts hidden, then each is turned on from the
     * role JSON for the current status. Copy, need info, reject, delete, quote, approve, submit
     * and printing need internet and a saved form with an id above 0; save needs only edit rights,
     * or admin on a Pending form; completed is offered only offline.
     */
    private void enablePDIOptionMenusBasedOnFunctions(Menu menu) {
        InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        boolean isInternetAvailable = ConnectionManager.getInstance().isInternetAvailable(InspectionSpecs.getInstance().getActivityInstance());

        MenuItem itemSave = menu.findItem(R.id.saveItem);
        MenuItem itemSubmit = menu.findItem(R.id.submit);
        MenuItem itemCopy = menu.findItem(R.id.copy);
        MenuItem itemDelete = menu.findItem(R.id.delete);
        MenuItem itemApprove = menu.findItem(R.id.approve);
        MenuItem itemNeedInfo = menu.findItem(R.id.needInfo);
        MenuItem itemReject = menu.findItem(R.id.reject);
        MenuItem itemCompleted = menu.findItem(R.id.completed);
        MenuItem itemDownload = menu.findItem(R.id.download);
        MenuItem itemPrintPdf = menu.findItem(R.id.printPdf);
        MenuItem itemPrintBlankPdf = menu.findItem(R.id.printBlankPdf);
        MenuItem itemCreateQuote = menu.findItem(R.id.createQuote);
        MenuItem itemCreateSO = menu.findItem(R.id.createSO);
        MenuItem itemCreateClaim = menu.findItem(R.id.createClaim);

        itemCreateSO.setVisible(false);
        itemCreateClaim.setVisible(false);

        itemSave.setVisible(false);
        itemSubmit.setVisible(false);
        itemCopy.setVisible(false);
        itemDelete.setVisible(false);
        itemDownload.setVisible(false);
        itemPrintPdf.setVisible(false);
        itemPrintBlankPdf.setVisible(false);
        itemCreateQuote.setVisible(false);
        itemApprove.setVisible(false);
        itemNeedInfo.setVisible(false);
        itemReject.setVisible(false);
        itemCompleted.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {

            // The role JSON is read once and each option is then checked against the current
            // status.
            String sFunctionsDetailsJsonObject = Utils.getInstance().getMenuOptionsRolesJson(InspectionSpecs.getInstance().getActivityInstance());
            boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "IS_ADMIN", inspectionForm.getInspectionStatus());
            // The view-only test reads the IS_USER flag of the Inspection module even here,
            // combined with the PDI admin flag.
            boolean isViewOnly = determineIsViewOnly(sFunctionsDetailsJsonObject, inspectionForm.getInspectionStatus(), isAdmin);
            boolean isEdit = Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "SAVE", inspectionForm.getInspectionStatus());
            if (inspectionForm.getId() != null && inspectionForm.getId() > 0) {
                if (isInternetAvailable) {
                    if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "COPY", inspectionForm.getInspectionStatus())) {
                        itemCopy.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "NEED_INFO", inspectionForm.getInspectionStatus())) {
                        itemNeedInfo.setVisible(true);
                    }
                }

                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "RJCT", inspectionForm.getInspectionStatus())) {
                        itemReject.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "DELETE", inspectionForm.getInspectionStatus())) {
                        itemDelete.setVisible(true);
                    }
                }
                if (isInternetAvailable) {

                    if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "CREATE_QUOTE", inspectionForm.getInspectionStatus())) {
                        itemCreateQuote.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "APPR", inspectionForm.getInspectionStatus())) {
                        itemApprove.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    if (!isViewOnly && Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "SUBMIT", inspectionForm.getInspectionStatus())) {
                        itemSubmit.setVisible(true);
                    }
                }
                if (isInternetAvailable) {
                    itemDownload.setVisible(false);
                    itemPrintPdf.setVisible(true);
                    itemPrintBlankPdf.setVisible(true);
                }

            }

            // Save does not require an id, so forms not yet sent can still be saved.
            if (!isViewOnly && (isEdit || (isAdmin && inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending")))) {
                itemSave.setVisible(true);
            }

            // Marking completed is offered only without internet, which fits formCompletion's
            // offline store.
            if (!isInternetAvailable) {
                if (Utils.getInstance().isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(), sFunctionsDetailsJsonObject, "PDI", "CMPLTD", inspectionForm.getInspectionStatus())) {
                    itemCompleted.setVisible(true);
                }
            }
        }
    }

    /**
     * Same scheme for the Inspection module, with role checks through MainActivity: every item
     * starts hidden and is turned on for saved forms; copy here needs no internet, and the
     * filtered print shows for any saved form. The tenant codes checked at the end then hide copy
     * and delete, or a wider set, regardless of roles.
     */
    private void enableInspOptionMenusBasedOnFunctions(Menu menu) {
        InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        boolean isOnline = ConnectionManager.getInstance().isInternetAvailable(MainActivity.getInstance());
        String roles = Utils.getInstance().getMenuOptionsRolesJson(MainActivity.getInstance());
        boolean isAdmin = Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(),
                roles, "Inspection", "IS_ADMIN",
                inspectionForm.getInspectionStatus());
        boolean isViewOnly = determineIsViewOnly(roles, inspectionForm.getInspectionStatus(),
                isAdmin);
        boolean isSaveEnabled = Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(),
                roles, "Inspection", "SAVE",
                inspectionForm.getInspectionStatus());
        final MenuItem saveItem = menu.findItem(R.id.saveItem);
        final MenuItem submitItem = menu.findItem(R.id.submit);
        final MenuItem copyItem = menu.findItem(R.id.copy);
        final MenuItem deleteItem = menu.findItem(R.id.delete);
        final MenuItem downloadItem = menu.findItem(R.id.download);
        final MenuItem approveItem = menu.findItem(R.id.approve);
        final MenuItem needInfoItem = menu.findItem(R.id.needInfo);
        final MenuItem rejectItem = menu.findItem(R.id.reject);
        final MenuItem completedItem = menu.findItem(R.id.completed);
        final MenuItem printPdfItem = menu.findItem(R.id.printPdf);
        final MenuItem printBlankPdfItem = menu.findItem(R.id.printBlankPdf);
        final MenuItem createQuoteItem = menu.findItem(R.id.createQuote);
        final MenuItem createSO = menu.findItem(R.id.createSO);
        final MenuItem createClaim = menu.findItem(R.id.createClaim);
        final MenuItem printFilterFormItem = menu.findItem(R.id.printFilterForm);
        final MenuItem printFullFormItem = menu.findItem(R.id.printFullForm);


        createSO.setVisible(false);
        createClaim.setVisible(false);
        printFilterFormItem.setVisible(false);
        saveItem.setVisible(false);
        submitItem.setVisible(false);
        copyItem.setVisible(false);
        deleteItem.setVisible(false);
        downloadItem.setVisible(false);
        printPdfItem.setVisible(false);
        printBlankPdfItem.setVisible(false);
        createQuoteItem.setVisible(false);
        approveItem.setVisible(false);
        needInfoItem.setVisible(false);
        rejectItem.setVisible(false);
        completedItem.setVisible(false);

        if (inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (inspectionForm.getId() != null && inspectionForm.getId() > 0) {
                if (MainActivity.getMainActivityInstance().getInspectionForm() != null
                        && MainActivity.getMainActivityInstance().getInspectionForm().getId() != null) {
                    printFilterFormItem.setVisible(true);
                }

                if (Utils.getInstance().isMenuOptionEnabled(MainActivity.getInstance(), roles,
                        "Inspection", "COPY",
                        inspectionForm.getInspectionStatus())) {
                    copyItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "NEED_INFO",
                                inspectionForm.getInspectionStatus())) {
                    needInfoItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "RJCT",
                                inspectionForm.getInspectionStatus())) {
                    rejectItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "DELETE",
                                inspectionForm.getInspectionStatus())) {
                    deleteItem.setVisible(true);
                }

                if (isOnline && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "CREATE_QUOTE",
                                inspectionForm.getInspectionStatus())) {
                    createQuoteItem.setVisible(true);
                }
                // This test runs after the CREATE_QUOTE role check and sets the item either way,
                // so quote visibility ends up depending on the SB_INSPECTION source, edit mode and
                // tenant code.
                if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")
                        && InspConstants.IS_IT_IN_EDIT_MODE) {
                    //For the csmd tenant creating a quote is not allowed
                    if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                            && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("csmd")) {
                        createQuoteItem.setVisible(false);
                    } else {
                        createQuoteItem.setVisible(true);
                    }
                } else {
                    createQuoteItem.setVisible(false);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "APPR",
                                inspectionForm.getInspectionStatus())) {
                    approveItem.setVisible(true);
                }

                if (isOnline && !isViewOnly && Utils.getInstance()
                        .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                                "Inspection", "SUBMIT",
                                inspectionForm.getInspectionStatus())) {
                    submitItem.setVisible(true);
                }
                if (isOnline) {
                    downloadItem.setVisible(false);
                    printPdfItem.setVisible(true);
                    printBlankPdfItem.setVisible(true);
                }
            }


            // Save does not depend on the form having an id.
            if (!isViewOnly && (isSaveEnabled || (isAdmin && inspectionForm.getInspectionStatus()
                    .equalsIgnoreCase("Pending")))) {
                saveItem.setVisible(true);
            }

            if (!isOnline && Utils.getInstance()
                    .isMenuOptionEnabled(MainActivity.getInstance(), roles,
                            "Inspection", "CMPLTD",
                            inspectionForm.getInspectionStatus())) {
                completedItem.setVisible(true);
            }
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
                if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                    //No copy or delete in the menu options for this tenant
                    copyItem.setVisible(false);
                    deleteItem.setVisible(false);
                } else if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                    deleteItem.setVisible(false);
                    downloadItem.setVisible(false);
                    copyItem.setVisible(false);
                    createQuoteItem.setVisible(false);
                    createSO.setVisible(false);
                    createClaim.setVisible(false);
                    printFullFormItem.setVisible(false);
                    printBlankPdfItem.setVisible(false);
                    printFilterFormItem.setVisible(false);
                    rejectItem.setVisible(false);
                    needInfoItem.setVisible(false);
                }
            }


        }
    }

    /**
     * Returns true for forms the user may only view. Java binds && before ||, so the result is
     * true for Approved, Deleted or Rejected, or for IS_USER with a status that is neither
     * NeedInfo nor Draft, or when the user has neither the admin nor the user flag. Example: a
     * user on Pending is view-only, a user on Draft is not, and someone with neither flag is
     * view-only in every status.
     */
    private boolean determineIsViewOnly(String roles, String inspectionStatus, boolean isAdmin) {
        Utils utils = Utils.getInstance();
        boolean isUser = utils.isMenuOptionEnabled(InspectionSpecs.getInstance().getActivityInstance(),
                roles, "Inspection", "IS_USER",
                inspectionStatus);

        //Closed forms are always view only; users may only edit forms in NeedInfo or Draft
        return inspectionStatus.equalsIgnoreCase("Approved")
                || inspectionStatus.equalsIgnoreCase("Deleted")
                || inspectionStatus.equalsIgnoreCase("Rejected")
                || (isUser && !(inspectionStatus.equalsIgnoreCase("NeedInfo")))
                && (!(inspectionStatus.equalsIgnoreCase("Draft")))
                || (!isAdmin && !isUser);
    }

    /**
     * Copy and delete follow the PDI access keys for the current status, and both stay hidden
     * until master_id and a status are known.
     */
    private void checkPrivilegesForPDI(Menu menu) {
        final MenuItem copyMenu = menu.findItem(R.id.copy);
        final MenuItem deleteMenu = menu.findItem(R.id.delete);

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "PDI_COPY", "PDI_COPY_STATUS",
                    inspectionForm.getInspectionStatus())) {
                copyMenu.setVisible(true);
            } else {
                copyMenu.setVisible(false);
            }
        } else {
            copyMenu.setVisible(false);
        }

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(),
                    "PDI_DELETE", "PDI_DELETE_STATUS",
                    inspectionForm.getInspectionStatus())) {
                deleteMenu.setVisible(true);
            } else {
                deleteMenu.setVisible(false);
            }
        } else {
            deleteMenu.setVisible(false);
        }
    }

    /**
     * Same copy and delete rule with the INSP keys, followed by tenant overrides: one tenant loses
     * copy and delete, another a wider set including download, quote, order, claim, printing,
     * reject and need info.
     */
    private void checkPrivilegesForInspection(Menu menu) {
        final MenuItem inspectItem = menu.findItem(R.id.inspectItem);
        final MenuItem saveItem = menu.findItem(R.id.saveItem);
        final MenuItem submitItem = menu.findItem(R.id.submit);
        final MenuItem copyItem = menu.findItem(R.id.copy);
        final MenuItem deleteItem = menu.findItem(R.id.delete);
        final MenuItem downloadItem = menu.findItem(R.id.download);
        final MenuItem needInfoItem = menu.findItem(R.id.needInfo);
        final MenuItem rejectItem = menu.findItem(R.id.reject);
        final MenuItem printPdfItem = menu.findItem(R.id.printPdf);
        final MenuItem printBlankPdfItem = menu.findItem(R.id.printBlankPdf);
        final MenuItem createQuoteItem = menu.findItem(R.id.createQuote);
        final MenuItem createSO = menu.findItem(R.id.createSO);
        final MenuItem createClaim = menu.findItem(R.id.createClaim);
        final MenuItem printFilterFormItem = menu.findItem(R.id.printFilterForm);
        final MenuItem printFullFormItem = menu.findItem(R.id.printFullForm);

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "INSP_COPY", "INSP_COPY_STATUS", inspectionForm.getInspectionStatus())) {
                copyItem.setVisible(true);
            } else {
                copyItem.setVisible(false);
            }
        } else {
            copyItem.setVisible(false);
        }

        if (master_id != null && inspectionForm != null && inspectionForm.getInspectionStatus() != null) {
            if (AccessControlManager.getInstance().isAccessAllowed(InspectionSpecs.getInstance().getActivityInstance(), "INSP_DELETE", "INSP_DELETE_STATUS", inspectionForm.getInspectionStatus())) {
                deleteItem.setVisible(true);
            } else {
                deleteItem.setVisible(false);
            }
        } else {
            deleteItem.setVisible(false);
        }
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) {
            if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("lp")) {
                //No copy or delete in the menu options for this tenant
                copyItem.setVisible(false);
                deleteItem.setVisible(false);
            } else if (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("BLUESTAR")) {
                deleteItem.setVisible(false);
                downloadItem.setVisible(false);
                copyItem.setVisible(false);
                createQuoteItem.setVisible(false);
                createSO.setVisible(false);
                createClaim.setVisible(false);
                printFullFormItem.setVisible(false);
                printBlankPdfItem.setVisible(false);
                printFilterFormItem.setVisible(false);
                rejectItem.setVisible(false);
                needInfoItem.setVisible(false);
            }
        }
    }

    /**
     * Resets the feedback guard, then dispatches. For the tenant only save, through saveForm1, and
     * submit are handled, and other items return false. Elsewhere reject and need info ask for
     * confirmation, approve starts the OTP flow, and the print items differ only in the
     * printBlankPdf, filterPdf and fullPdf flags sent to formPrintPdf with the same service path.
     * Print, quote, order and claim do nothing for a form without an id but still report the click
     * as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        feedBackSubmitClicked = false;

        //The kcma tenant only handles save and submit from the options menu
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null
                && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
            if (item.getItemId() == R.id.saveItem) {
                FloatingMenuHelper.closeNavigationDrawer();
                saveForm1(0);

                return true;
            } else if (item.getItemId() == R.id.submit) {
                handleSubmitButton();
                return true;
            }
        } else {
            if (item.getItemId() == R.id.saveItem) {
                FloatingMenuHelper.closeNavigationDrawer();
                ExpandableListFragment.isNewInspect = false;

                saveForm(0);
                return true;
            } else if (item.getItemId() == R.id.submit) {
                handleSubmitButton();
                return true;
            } else if (item.getItemId() == R.id.approve) {
                handleApproveButton();
                return true;
            } else if (item.getItemId() == R.id.reject) {
                // The confirmation dialog applies the status change only after Yes.
                showConfirmationDialog("Reject");
                return true;
            } else if (item.getItemId() == R.id.needInfo) {
                showConfirmationDialog("Need Info");
                return true;
            } else if (item.getItemId() == R.id.completed) {
                // The completed item toggles its own title and stores the form offline with the
                // matching completion flag.
                formCompletion(item);
                return true;
            } else if (item.getItemId() == R.id.reopen) {
                handleReOpenButton();
                return true;
            } else if (item.getItemId() == R.id.copy) {
                InspectionActionHandler.getInstance().openInCopyMode(inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.delete) {
                InspectionActionHandler.getInstance().confirmDelete(inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.download) {
                InspectionActionHandler.getInstance().downloadFormOffline((AppCompatActivity) getActivity(), inspectionForm);
                return true;
            } else if (item.getItemId() == R.id.printPdf) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    InspectionActionHandler.getInstance().formPrintPdf(InspectionSpecs.getActivityInstance(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printBlankPdf) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    pdfBundle.putBoolean("printBlankPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printFilterForm) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    pdfBundle.putBoolean("printBlankPdf", false);
                    pdfBundle.putBoolean("filterPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.printFullForm) {
                if (inspectionForm.getId() != null) {
                    Bundle pdfBundle = new Bundle();
                    pdfBundle.putString("formId", String.valueOf(inspectionForm.getId()));
                    pdfBundle.putString("serviceUrl", "/inspectionForm/generatePdf");
                    pdfBundle.putBoolean("printBlankPdf", false);
                    pdfBundle.putBoolean("filterPdf", false);
                    pdfBundle.putBoolean("fullPdf", true);
                    InspectionActionHandler.getInstance().formPrintPdf((AppCompatActivity) getActivity(), pdfBundle, false);
                }

                return true;
            } else if (item.getItemId() == R.id.createQuote) {
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createQuote(inspectionForm);
                }

                return true;
            } else if (item.getItemId() == R.id.createSO) {
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createSO(inspectionForm, false);
                }

                return true;
            } else if (item.getItemId() == R.id.createClaim) {
                if (inspectionForm != null && inspectionForm.getId() != null) {
                    InspectionActionHandler.getInstance().createClaim(inspectionForm, false);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Hides mCompletedMenu whatever item is passed.
     */
    public void setReadyToSyncStatus(MenuItem readyToSyncStatus) {
        mCompletedMenu.setVisible(false);
    }

    /**
     * Applies localized Save and Submit titles when LocalizationHelper has them; otherwise the
     * titles stay as they are.
     */
    protected void displayLocaleLabels() {
        if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Save)) != null) {
            mSaveMenu.setTitle(LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Save)));
        }
        if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Submit)) != null) {
            mSubmitMenu.setTitle(LocalizationHelper.getLabelDisplayValue(MainActivity.getInstance().getResources()
                    .getString(R.string.Label_Submit)));
        }

    }

    /**
     * Steps one position back. In single-question mode that is the previous field group, else the
     * last field group of the previous section, else the last section and field group of the
     * previous group; otherwise it is the previous section, crossing into the last section of the
     * previous group. At the very first position nothing changes. The left arrow hides on reaching
     * the first position, and the section is re-rendered.
     */
    private void handleLeftArrow() {
        // Both arrows are shown first, and the start checks below hide the left one when needed.
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);

        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0
                && ExpandableListFragment.sectionGroup.get(groupIndex) != null
                && ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null) {
            int length = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();

            if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                questionArray.clear();
                if (fieldGroupIndex > 0) {
                    fieldGroupIndex--;
                } else if (fieldGroupIndex == 0 && childIndex > 0) {
                        // childIndex changes before getFieldGroupLength is called, so the length
                        // comes from the new section; fieldGroupIndex is still 0 at that call, so
                        // the section's first field decides which counting branch applies.
                        childIndex--;
                        fieldGroupIndex = getFieldGroupLength() - 1;
                } else if (fieldGroupIndex == 0 && childIndex == 0) {
                    if (groupIndex > 0) {
                        // Example: at group 1, section 0, field group 0, the view moves to the
                        // last section of group 0 and its last field group.
                        groupIndex--;
                        childIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() - 1;
                        fieldGroupIndex = getFieldGroupLength() - 1;
                    }
                }

                int fieldCSectionSize = getFieldGroupLength();
                setQuestions(groupIndex, childIndex);

                // The spinner selection follows so its listener sees the same index.
                fieldGroupSpinner.setSelection(fieldGroupIndex);
                setQuestionsCount();
                if (groupIndex == 0 && childIndex == 0) {
                    if ((fieldCSectionSize == 1 || fieldGroupIndex == 0)) {
                        imgLeftArrow.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                if (childIndex > 0) {
                    childIndex--;
                } else {
                    if (groupIndex > 0) {
                        groupIndex--;
                        childIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() - 1;

                    }
                }

                if (groupIndex == 0 && childIndex == 0) {
                    imgLeftArrow.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Posting defers show() until this method, including setFields, has returned on the
        // current thread's looper.
        Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });

        setFields(groupIndex, childIndex);
    }

    /**
     * Moves to the next field group, section or section group and hides the right arrow at the last one.
     */
    private void handleRightArrow() {
        imgRightArrow.setVisibility(View.VISIBLE);
        imgLeftArrow.setVisibility(View.VISIBLE);
        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0 && ExpandableListFragment.sectionGroup.get(groupIndex) != null &&
                ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null) {
            // Sizes of the current group and section; they are refreshed when the move crosses
            // into another section or group, so the end check below uses the destination's sizes.
            int maxSectionGroupIndex = ExpandableListFragment.sectionGroup.size();
            int maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
            int maxFieldGroupLength=0;;


            if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                questionArray.clear();
                maxFieldGroupLength = getFieldGroupLength();

                // Example: in a section with 3 field groups, index 2 moves to field group 0 of the
                // next section; from the last section of a group that is not the last, it moves to
                // section 0, field group 0 of the next group.
                if (fieldGroupIndex < maxFieldGroupLength - 1) {
                    fieldGroupIndex++;
                } else if (childIndex < maxSectionIndex - 1) {
                    childIndex++;
                    maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
                    fieldGroupIndex = 0;
                } else if (groupIndex < maxSectionGroupIndex - 1) {
                    groupIndex++;
                    maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                    childIndex = 0;
                    maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
                    fieldGroupIndex = 0;
                }
                setQuestions(groupIndex, childIndex);
                fieldGroupSpinner.setSelection(fieldGroupIndex);
                setQuestionsCount();

                // Hides the arrow when the new position is the last field group of the last
                // section of the last group; a further tap there leaves the indexes unchanged.
                if (groupIndex == maxSectionGroupIndex - 1 && childIndex == maxSectionIndex - 1 && fieldGroupIndex == maxFieldGroupLength-1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            } else {


                if (childIndex < maxSectionIndex - 1) {
                    childIndex++;
                } else if (groupIndex < maxSectionGroupIndex - 1) {
                    groupIndex++;
                    maxSectionIndex = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size();
                    childIndex = 0;
                }
                if (groupIndex == maxSectionGroupIndex - 1 && childIndex == maxSectionIndex - 1) {
                    imgRightArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
        // Same deferred show as in handleLeftArrow.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.show();
            }
        });
        setFields(groupIndex, childIndex);
    }

    /**
     * Returns false at the first position, using the same start rule as the left arrow, and true
     * anywhere else.
     */
    public boolean movePreviousScreen() {
        boolean returnValue=true;

        if (MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
            int maxFieldGroupLength = getFieldGroupLength();

            if (groupIndex == 0 && childIndex == 0  && (maxFieldGroupLength == 1|| fieldGroupIndex == 0)) {
               returnValue=false;
            }
        } else {

            if (groupIndex == 0 && childIndex == 0) {
                returnValue=false;
            }

        }
        return returnValue;
    }

    /**
     * @return - maxFieldGroupLength, fieldgroup count
     */
    private int getFieldGroupLength() {
        // Number of field groups the arrows step through in the current section. Both branches
        // count the section's fields, and the second also rebuilds listItems. The type test reads
        // the field at fieldGroupIndex, so that index must be valid for the current section.
        int maxFieldGroupLength=0;

        if (ExpandableListFragment.sectionGroup != null && ExpandableListFragment.sectionGroup.size() > 0 &&
                ExpandableListFragment.sectionGroup.get(groupIndex) != null &&
                (ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType() != null &&
                        ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType().equals("fieldGroup"))) {
            maxFieldGroupLength = ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getFields().size();
        } else {

            setQuestionsList(groupIndex, childIndex);
            maxFieldGroupLength = listItems.size();
        }
        return maxFieldGroupLength;
    }

    /**
     * Reloads the form and re-renders the current section unless the resume follows an attachment
     * result, then publishes this fragment as the current one, sets the title, registers the
     * receiver and applies client and tenant adjustments.
     */
    @Override
    public void onResume() {
        super.onResume();

        activityInstanceFroOTP = (AppCompatActivity) getActivity();

        // After an attachment result, the reload and re-render below are skipped and
        // inspectionForm keeps its current object until the re-read further down.
        if(!FormAttachmentsView.isOnActivityResultCalled) {
            inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
        }

        if(!FormAttachmentsView.isOnActivityResultCalled && inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm().getSectionGroups().size() > 0) {

            if (inspectionForm.getInspectionStatus() != null) {
                inspFormStatus = inspectionForm.getInspectionStatus();

            }

            // Static layout maps are replaced with empty ones before the re-render, so index
            // lookups such as the one in checkAttachement only see views created by this render.
            FormFragment.imagesLayout = new HashMap<>();
            FormFragment.attachmentLayout = new HashMap<>();
            FormAttachmentsView.sectionImagesLayout = new HashMap<>();
            FormAttachmentsView.isRemoveAllWidgets = true;

            mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
            setQuestions(groupIndex, childIndex);
            setFields(groupIndex, childIndex);
            InspectionFormActivity.getInstance().invalidateOptionsMenu();
        }

        else if(!FormAttachmentsView.isOnActivityResultCalled && inspectionForm != null && inspectionForm.getFormInstance() != null && inspectionForm.getFormInstance().getFormDefinition() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm() != null && inspectionForm.getFormInstance().getFormDefinition().getForm().getFields() != null &&
                inspectionForm.getFormInstance().getFormDefinition().getForm().getFields().size() > 0) {

            if (inspectionForm.getInspectionStatus() != null) {
                inspFormStatus = inspectionForm.getInspectionStatus();

            }

            FormFragment.imagesLayout = new HashMap<>();
            FormFragment.attachmentLayout = new HashMap<>();
            FormAttachmentsView.sectionImagesLayout = new HashMap<>();
            FormAttachmentsView.isRemoveAllWidgets = true;

            mForm = MainActivity.getMainActivityInstance().getInspectionForm().getFormInstance().getFormDefinition().getForm();
            setQuestions(groupIndex, childIndex);
            setFields(groupIndex, childIndex);
            InspectionFormActivity.getInstance().invalidateOptionsMenu();

        }

        // Cleared so the next resume reloads normally.
        FormAttachmentsView.isOnActivityResultCalled = false;

        // Publishes this fragment as the current one to ApplicationContext and NavigationHandler.
        ApplicationContext.mFragmentName = "FORM_DEF_FRAGMENT";
        NavigationHandler.getInstance().setCurrentFragment(this);

        showHeader(displayActionBarTitle());
        registerBR();
        // Re-read unconditionally, so even after an attachment result the fragment ends up on
        // MainActivity's form.
        inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
        // For the client matched here, a Pending form's not-applicable toggle is disabled.
        if (Utils.getInstance().isAClient("csmd")) {
            if (inspectionForm != null && inspectionForm.getInspectionStatus() != null &&
                    inspectionForm.getInspectionStatus().equalsIgnoreCase("Pending"))
                notApplyBtn.setEnabled(false);
        }

        try {
            // The field-mapping JSON is built from the form once and then reused; a serialisation
            // failure is only logged.
            if (MainActivity.getMainActivityInstance().getJsonObjectInspectionFormFieldMapping() == null) {
                MainActivity.getMainActivityInstance()
                        .setJsonObjectInspectionFormFieldMapping(
                                new JSONObject(new Gson().toJson(inspectionForm)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tenant branch refreshes the user type and master_status from the form and turns the
        // options menu back on.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")){
            loginUser = MainActivity.getMainActivityInstance().getPreference("TYPECODE");
            master_status = inspectionForm.getInspectionStatus();
            setHasOptionsMenu(true);
            registerBR();

        }
    }

    /**
     * Sets the activity title. For the tenant it is the app name, mast_id and MainActivity's
     * status name, with NeedInfo shown as "Need Info". Otherwise it is navTitle, the inspection
     * code and the catalog name of the status, with Pending shown as Submitted and the raw code
     * used when the catalog has no name.
     */
    public void showHeader(String navTitle) {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma"))
        {
            if(MainActivity.getMainActivityInstance()
                    .getFormStatusName()
                    .equalsIgnoreCase("NeedInfo")) {

                InspectionFormActivity.getInstance().setActionBarTitle(getResources()
                        .getString(R.string.kcma_app_name)
                        + " # "
                        + ExpandableListFragment.mast_id + " "+"Need Info");
            }else {

            InspectionFormActivity.getInstance().setActionBarTitle(getResources()
                    .getString(R.string.kcma_app_name)
                    + " # "
                    + ExpandableListFragment.mast_id + " "+MainActivity.getMainActivityInstance().getFormStatusName());
            }


        }
        else {
            if (InspectionFormActivity.getInstance() != null && inspectionForm != null
                    && inspectionForm.getInspectionStatus() != null) {
                String statusName = CatalogUtils.getInstance().getNameFromCatalog(InspectionFormActivity.getInstance(), "InspectionStatus", inspectionForm.getInspectionStatus());

                if ("Pending".equalsIgnoreCase(statusName)) {
                    statusName = "Submitted";
                }

                if (statusName != null) {
                    InspectionFormActivity.getInstance().setActionBarTitle(navTitle + " # " + ExpandableListFragment.master_InspectionCode + " " + statusName);
                } else {
                    InspectionFormActivity.getInstance().setActionBarTitle(navTitle + " # " + ExpandableListFragment.master_InspectionCode + " " + inspectionForm.getInspectionStatus());
                }
            }
        }
    }

    public String displayActionBarTitle() {
        String actionBarTitle="";

        // Any source other than SB_FORMS or SB_INSPECTION leaves the title empty.
        if(InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {

            if (LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PDI)) != null)
                 actionBarTitle = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_PDI));
            else
                 actionBarTitle = MainActivity.getInstance().getResources().getString(R.string.Label_PDI);
        }
        else if(InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_INSPECTION")){

            if( LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Inspection)) !=null)
                actionBarTitle = LocalizationHelper.getLabelDisplayValue(getResources().getString(R.string.Label_Inspection));
            else
                actionBarTitle = MainActivity.getInstance().getResources().getString(R.string.app_name);
        }

        return actionBarTitle;
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBR();
    }

    /**
     * One action per registration: the tenant gets the save-result action and others the
     * connectivity action, so only the matching branch of onReceive fires for it.
     */
    private void registerBR() {
        if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null &&
                CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma"))
        {
            MainActivity.getInstance().registerReceiver(receiver,
                    new IntentFilter("com.selvimex.pdi.save_form_definition_return_intent"));
        }
        else {
            MainActivity.getInstance().registerReceiver(receiver,
                    new IntentFilter("com.selvimex.pdi.get_network_connectivity_return_intent"));

        }

    }

    /**
     * unregisterReceiver throws when the receiver is not registered, so the failure is caught and
     * logged.
     */
    private void unregisterBR() {
        try {

            MainActivity.getInstance().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the child at position with resultLayout, keeping its place in mainLayout.
     */
    public void updateList(int position) {

        mainLayout.removeViewAt(position);
        resultLayout.setVisibility(View.VISIBLE);
        mainLayout.addView(resultLayout, position);

    }

    /**
     * Renders the current page into mainLayout. For section-group forms it takes the whole
     * section, or a single field in single-question mode when the current field is not a field
     * group; it sets the group and section titles, updates the NA flags and toggle, clears old
     * views and calls formPage.init and getCatalogs. Flat forms render all top-level fields,
     * expanding dynamic ones into their instances. A form with neither layout renders nothing.
     */
    public void setFields(int groupIndex, int sectionIndex) {
        List<Field> fields;
        if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0) {
            if(MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")){
                fieldGroupTextLayout.setVisibility(View.VISIBLE);
                if((ExpandableListFragment.sectionGroup.get(this.groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType() != null &&
                        ExpandableListFragment.sectionGroup.get(this.groupIndex).getSections().get(childIndex).getFields().get(fieldGroupIndex).getType().equals("fieldGroup"))) {
                    fields = mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields();
                } else {
                    // listItems is rebuilt for this section, so its entry at fieldGroupIndex holds
                    // only the current field.
                    setQuestionsList(groupIndex, sectionIndex);
                    fields = listItems.get(fieldGroupIndex);
                }
            } else {
                fieldGroupTextLayout.setVisibility(View.GONE);
                fields = mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields();
            }


            // Titles use the first Intl entry of each label, and an empty string when there is
            // none.
            if (mForm.getSectionGroups().get(groupIndex).getLabel() != null && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl() != null
                    && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().size() > 0
                    && mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().get(0).getName() != null) {
                textTitle.setText(mForm.getSectionGroups().get(groupIndex).getLabel().getIntl().get(0).getName().toString());
            } else {
                textTitle.setText("");
            }


            if (mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel() != null && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl() != null
                    && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().size() > 0
                    && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().get(0).getName() != null) {

                subTitle.setText(mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getLabel().getIntl().get(0).getName().toString());
            } else {
                subTitle.setText("");
            }


            setNAFlagStatus(mForm, groupIndex, sectionIndex);

            checkForNotApplicableBtn();
            mainLayout.removeAllViews();
            // formPage receives this.groupIndex, childIndex and fieldGroupIndex from the fields
            // rather than the arguments; every caller passes the same values.
            formPage.init(MainActivity.getInstance(),fields, mForm, mainLayout,
                    fieldGroupsLayout,inspFormStatus,progressBar,this.groupIndex,childIndex,fieldGroupIndex);

            formPage.getCatalogs();
        } else if (mForm != null && mForm.getFields() != null && mForm.getFields().size() > 0) {

            if(MainActivity.getMainActivityInstance().isSingleQuestion.toLowerCase().equals("true")) {
                fieldGroupTextLayout.setVisibility(View.VISIBLE);
                fields = mForm.getFields();
                if (mForm.getFields() != null && mForm.getFields().size() > 0) {
                    List<Field> fieldInstance = new ArrayList<>();
                    // Example: fields [A of type table, B with isdynamic Y and 3 instances, C]
                    // become [A, B1, B2, B3, C]; tables are never expanded.
                    for (int fieldIndex=0; fieldIndex < mForm.getFields().size(); fieldIndex++) {
                        if (mForm.getFields().get(fieldIndex).getAttrs() != null&& !mForm.getFields().get(fieldIndex).getType().equalsIgnoreCase("table")
                            &&  isDynamicEnabled(mForm.getFields().get(fieldIndex).getAttrs()))
                                fieldInstance.addAll(mForm.getFields().get(fieldIndex).getInstance());
                        else
                            fieldInstance.add(mForm.getFields().get(fieldIndex));
                    }
                    fields = fieldInstance;
                }
            } else {

                fieldGroupTextLayout.setVisibility(View.GONE);

                fields = mForm.getFields();

                if (mForm.getFields() != null && mForm.getFields().size() > 0) {
                    List<Field> fieldInstance = new ArrayList<>();
                    for (int fieldIndex=0; fieldIndex < mForm.getFields().size(); fieldIndex++) {
                        if (mForm.getFields().get(fieldIndex).getAttrs() != null&& !mForm.getFields().get(fieldIndex).getType().equalsIgnoreCase("table")
                        &&  isDynamicEnabled(mForm.getFields().get(fieldIndex).getAttrs()))
                            fieldInstance.addAll(mForm.getFields().get(fieldIndex).getInstance());
                        else
                            fieldInstance.add(mForm.getFields().get(fieldIndex));
                    }
                    fields = fieldInstance;
                }
            }
            mainLayout.removeAllViews();
            formPage.init(MainActivity.getInstance(),fields, mForm, mainLayout,
                    fieldGroupsLayout,inspFormStatus,progressBar,this.groupIndex,childIndex,fieldGroupIndex);
            formPage.getCatalogs();
       }
    }

    /**
     * True when a property is named isdynamic or Add, ignoring case, with value Y; the loop stops
     * at the first match, and an empty list gives false.
     */
    private boolean isDynamicEnabled(List<FieldProperties> fieldProperties) {
        boolean returnValue = false;
        for (int propIndex = 0; propIndex < fieldProperties.size(); propIndex++) {
            if ((fieldProperties.get(propIndex).getName().equalsIgnoreCase("isdynamic") &&
                    fieldProperties.get(propIndex).getValue().equalsIgnoreCase("Y")) ||
                    (fieldProperties.get(propIndex).getName().equalsIgnoreCase("Add") &&
                            fieldProperties.get(propIndex).getValue().equalsIgnoreCase("Y"))) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Puts every field of the section into its own single-entry list.
     */
    private void setQuestionsList(int groupIndex, int sectionIndex) {
        // Example: a section with fields f0, f1 and f2 gives [[f0], [f1], [f2]]; a section without
        // fields leaves the list empty.
        listItems = new ArrayList<>();

        if (mForm != null && mForm.getSectionGroups() != null && mForm.getSectionGroups().size() > 0 && mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields() != null &&
                mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().size() > 0) {

            List<Field> list = new ArrayList<>();
            for (int fields = 0; fields < mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().size(); fields++) {
                list.add(mForm.getSectionGroups().get(groupIndex).getSections().get(sectionIndex).getFields().get(fields));
                listItems.add(list);
                // A new list after each add keeps every entry separate.
                list = new ArrayList<>();
            }
        }

    }

    /**
     * Sets list of questions in the field group spinner
     *
     * @param sectionGroupPosition index of the section group
     * @param position index of the section
     */
    public void setQuestions(int sectionGroupPosition, int position) {

        // Fills the spinner for the current page. Each field adds its first Intl label, or an
        // empty string, and an error flag: instruction and fieldGroup fields are in error when a
        // child has a validation error, other fields when they do themselves. Section-group forms
        // use both indexes, flat forms ignore them and plain-section forms use only position. When
        // at least one label exists, a new adapter is set, totalQuestions updated and the "n of
        // total" text written with currQuestion.
        questionArray.clear();
        questionStatus.clear();
        if (mForm != null && mForm.getSectionGroups() != null
                && mForm.getSectionGroups().size() > 0) {
            for (int i = 0; i < mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                    .get(position).getFields().size(); i++) {
                boolean isError = false;
                if (mForm.getSectionGroups().get(sectionGroupPosition).getSections().get(position)
                        .getFields().get(i).getType().equals("instruction")
                        || mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                        .get(position).getFields().get(i).getType().equals("fieldGroup")) {

                    if (mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getFieldList().size();
                    // The loop stops at the first child with an error; a field without children
                    // stays error-free.
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getFieldList()
                                .get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSectionGroups().get(sectionGroupPosition).getSections()
                            .get(position).getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getSectionGroups().get(sectionGroupPosition)
                                .getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getSectionGroups().get(sectionGroupPosition)
                            .getSections().get(position).getFields().get(i));
                }

                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }

            }

            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                // Copies the two lists into String arrays of the same length for SpinnerAdapter.
                for (int l = 0; l < tempObject.length; l++) {
                    question[l] = (String) tempObject[l];
                    status[l] = (String) tempStatusObject[l];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                // currQuestion is the value last set by setQuestionsCount, so the number can show
                // the previous position until that runs.
                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);
            }
        } else if (mForm != null && mForm.getFields() != null
                && mForm.getFields().size() > 0) {
            // Flat forms list every top-level field regardless of the index arguments.
            for (int i = 0; i < mForm.getFields().size(); i++) {
                boolean isError = false;
                if (mForm.getFields().get(i).getType().equals("instruction")
                        || mForm.getFields().get(i).getType().equals("fieldGroup")) {

                    if (mForm.getFields().get(i).getLabel() != null
                            && mForm.getFields().get(i).getLabel().getIntl() != null
                            && mForm.getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getFields().get(i).getLabel().getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getFields().get(i).getLabel().getIntl()
                                .get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getFields().get(i)
                            .getFieldList().size();
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getFields().get(i)
                                .getFieldList().get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getFields().get(i).getLabel() != null
                            && mForm.getFields().get(i).getLabel().getIntl() != null
                            && mForm.getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getFields().get(i).getLabel().getIntl().get(0)
                            .getName() != null) {
                        questionArray.add(mForm.getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getFields().get(i));
                }

                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }
            }

            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                for (int m = 0; m < tempObject.length; m++) {
                    question[m] = (String) tempObject[m];
                    status[m] = (String) tempStatusObject[m];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);

            }
        } else if (mForm != null && mForm.getSections() != null
                && mForm.getSections().size() > 0) {
            // Plain-section forms use only position and ignore sectionGroupPosition.
            for (int i = 0; i < mForm.getSections().get(position).getFields().size(); i++) {
                boolean isError = false;
                if (mForm.getSections().get(position).getFields().get(i).getType()
                        .equals("instruction")
                        || mForm.getSections().get(position).getFields().get(i).getType()
                        .equals("fieldGroup")) {

                    if (mForm.getSections().get(position).getFields().get(i).getLabel() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl().size() > 0
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    int innerListSize = mForm.getSections().get(position).getFields().get(i)
                            .getFieldList().size();
                    for (int j = 0; j < innerListSize; j++) {

                        if (isErrorExists(mForm.getSections().get(position).getFields().get(i)
                                .getFieldList().get(j))) {
                            isError = true;
                            break;
                        } else {
                            isError = false;
                        }
                    }
                } else {

                    if (mForm.getSections().get(position).getFields().get(i).getLabel() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel().getIntl() != null
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().size() > 0
                            && mForm.getSections().get(position).getFields().get(i).getLabel()
                            .getIntl().get(0).getName() != null) {
                        questionArray.add(mForm.getSections().get(position).getFields().get(i).getLabel()
                                .getIntl().get(0).getName().toString());
                    } else {
                        questionArray.add("");
                    }
                    isError = isErrorExists(mForm.getSections().get(position).getFields().get(i)
                    );
                }

                if (isError) {
                    questionStatus.add("true");
                } else {
                    questionStatus.add("false");
                }
            }

            if (questionArray.size() > 0) {

                Object[] tempObject = questionArray.toArray();
                Object[] tempStatusObject = questionStatus.toArray();

                String[] question = new String[questionArray.size()];
                String[] status = new String[questionStatus.size()];
                for (int n = 0; n < tempObject.length; n++) {
                    question[n] = (String) tempObject[n];
                    status[n] = (String) tempStatusObject[n];
                }

                adapter = new SpinnerAdapter(MainActivity.getInstance(), question, status);

                fieldGroupSpinner.setAdapter(adapter);

                totalQuestions = adapter.getCount();

                tvSpinner.setText((currQuestion + 1) + " of " + totalQuestions);

            }
        }
    }

    /**
     * Decides whether the field group at position counts as answered. A group skip rule Y answers
     * at once. Each child is then checked in order: a ticked checkbox or a child skip rule Y
     * answers; a non-empty catalog or text value answers only when the next child has no
     * validation error or holds attachments; any other case sets false and moves on. The last
     * child's outcome is returned unless an answer stopped the loop, and with no children the
     * passed-in bReturn comes back unchanged.
     */
    protected boolean getValidateData(Section section, int position, boolean bReturn) {
        int j;
        for (j = 0; j < section.getFields().get(position).getFieldList().size(); j++) {
            Field field = section.getFields().get(position).getFieldList()
                    .get(j);
            if (section.getFields().get(position).getSkiprules() != null
                    && section.getFields().get(position).getSkiprules().equals("Y")) {
                bReturn = true;
                break;
            } else {
                if (field.getValue() != null) {

                    if (field.getType().equals("checkbox")
                            && field.getValue().equals("Y")) {
                        bReturn = true;
                        break;
                    } else if (field.getType().equals("catalog") && !field.getValue().equals("")) {
                        // Example: children [text "abc", attachment with an error and no files]
                        // give false at the text and false again at the attachment, so the result
                        // is false; if the attachment held one file, the text child would return
                        // true.
                        if (section.getFields().get(position).getFieldList().size() > j + 1) {
                            Field tempField = section.getFields().get(position).getFieldList()
                                    .get(j + 1);
                            if (isErrorFree(tempField) || (tempField.getAttachments() != null && tempField.getAttachments().size() > 0)) {
                                bReturn = true;
                                break;
                            } else {
                                bReturn = false;
                            }
                        } else {
                            bReturn = false;
                        }
                    } else if (field.getType().equals("text") && !field.getValue().equals("")) {
                        if (section.getFields().get(position).getFieldList().size() > j + 1) {
                            Field tempField = section.getFields().get(position).getFieldList()
                                    .get(j + 1);
                            if (isErrorFree(tempField) || (tempField.getAttachments() != null && tempField.getAttachments().size() > 0)) {
                                bReturn = true;
                                break;
                            } else {
                                bReturn = false;
                            }
                        } else {
                            bReturn = false;
                        }
                    } else {
                        bReturn = false;
                    }

                } else {
                    // A child without a value counts only through its own skip rule.
                    if (field.getSkiprules() != null && field.getSkiprules().equals("Y")) {
                        bReturn = true;
                        break;

                    } else {
                        bReturn = false;
                    }

                }
            }
        }
        return bReturn;
    }

    /**
     * @return false if an error message exists against this field, otherwise
     * return true.
     */
    protected boolean isErrorFree(Field field) {
        // Scans the current validation response's error keys for the field's id as a string; a
        // match means the field has an error. Example: id 42 matches key "42".
        boolean bret = true;

        for (Map.Entry<String, String> entry : MainActivity.getMainActivityInstance()
                .getValidationResponse().getAppErrorMessages().entrySet()) {
            String key = entry.getKey();
            if (String.valueOf(field.getId()).equals(key)) {
                bret = false;
                break;
            }
        }

        return bret;
    }

    // Checks whether the validation response holds an error message for this field.
    private boolean isErrorExists(Field field) {
        // Same test as isErrorFree, inverted and tolerant of a missing response or map; it keeps
        // scanning after a match, which does not change the result.
        boolean bret = false;
        if (MainActivity.getMainActivityInstance().getValidationResponse() != null &&
                MainActivity.getMainActivityInstance().getValidationResponse().getAppErrorMessages() != null) {
            for (Map.Entry<String, String> entry : MainActivity.getMainActivityInstance()
                    .getValidationResponse().getAppErrorMessages().entrySet()) {
                String key = entry.getKey();
                if (String.valueOf(field.getId()).equals(key)) {
                    bret = true;
                }
            }
        }


        return bret;
    }

    // Sets the parent and section NA flags from the skip rules of the section group and section.
    private void setNAFlagStatus(Form mForm, int position, int positionClick) {
        // checkAttachement reads these flags to skip its attachment check for not-applicable
        // groups and sections.
        if (mForm.getSectionGroups().get(position).getSkiprules() != null
                && mForm.getSectionGroups().get(position).getSkiprules().equals("Y")) {
            MainActivity.getMainActivityInstance().setParentNAFlag(true);
        } else {
            MainActivity.getMainActivityInstance().setParentNAFlag(false);
        }
        if (mForm.getSectionGroups().get(position).getSections().get(positionClick).getSkiprules() != null
                && mForm.getSectionGroups().get(position).getSections().get(positionClick).getSkiprules().equals("Y")) {
            MainActivity.getMainActivityInstance().setNAFlag(true);
        } else {
            MainActivity.getMainActivityInstance().setNAFlag(false);
        }
    }

    /**
     * Lookup search
     */
    public void handleLookup(String searchText) {

        // Opens the lookup search screen for active StandardJob entries whose text contains
        // searchText, passing the bundled insp_standard_job_list.json and the insp_lookup.db name.
        // Request code 3567 matches the onActivityResult branch that copies the chosen
        // master_EntityCode into curLookupClassObj. Exceptions are only logged.
        try {
            SearchRequest searchRequest = new SearchRequest();
            List<SearchRequestAttribute> list = new ArrayList();
            SearchRequestAttribute attribute = new SearchRequestAttribute();
            attribute.setName("search_text");
            attribute.setValue(searchText);
            attribute.setCondition("CONTAINS");
            list.add(attribute);
            SearchRequestAttribute attributeStatus = new SearchRequestAttribute();
            attributeStatus.setName("master_EntityStatus");
            attributeStatus.setValue("Active");
            attributeStatus.setCondition("EQ");
            list.add(attributeStatus);

            searchRequest.setAttributes(list);
            searchRequest.setEntityName("StandardJob");
            AppCompatActivity activity = InspectionSpecs.getInstance().getActivityInstance();
            Intent intent = new Intent(activity, LookupSearchResultDisplayActivity.class);
            Bundle arg = new Bundle();
            arg.putString("type_of_search", "lookup_search");
            arg.putString("search_request", new Gson().toJson(searchRequest));
            arg.putString("dbName", "insp_lookup.db");
            String json = CommonUtilities.getInstance().getJsonFromLoaddedAssets(InspectionSpecs.getInstance().getActivityInstance(), "insp_standard_job_list.json");
            arg.putString("json_name", json);

            // Both sources use the same icon font string and differ only in the displayed name.
            if (InspectionSpecs.getInstance().selectedSrc.equalsIgnoreCase("SB_FORMS")) {
                arg.putString("sb_img_font", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.sb_inspection));
                arg.putString("sb_name", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.pdi));
            } else {
                arg.putString("sb_img_font", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.sb_inspection));
                arg.putString("sb_name", InspectionSpecs.getInstance().getActivityInstance().getResources().getString(R.string.inspection));
            }
            intent.putExtras(arg);
            InspectionSpecs.getInstance().getActivityInstance().startActivityForResult(intent, 3567);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCurLookupClassObj(FormLookupSearch curLookupClassObj) {
        this.curLookupClassObj = curLookupClassObj;
    }

	/**
	 * Routes activity results by request code: 3567 lookup pick, 1947 signature view, 1948
	 * re-render, 1950 resume, the OTP code, 2017 customer signature; any other code is passed to
	 * ExpandableListFragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3567) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					String masterEntityCode = null;
					Gson gson = new Gson();
					String element = data.getStringExtra("item_selected");
					HomeList homeList = gson.fromJson(element, HomeList.class);
					// The last master_EntityCode attribute wins, and with none the widget keeps
					// its value; the target is cleared either way, so a later pick cannot reach a
					// stale widget.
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
			if (resultCode == Activity.RESULT_OK) {
				if (currentSignView != null) {
					currentSignView.onActivityResult(requestCode, resultCode, data);
					currentSignView = null;
				}
			}
		} else if (requestCode == 1948) {
			// Code 1948 re-renders the current page and its spinner.
			try {
				setQuestions(groupIndex, childIndex);
				setFields(groupIndex, childIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else if (requestCode == 1950) {
			try {
				// Code 1950 calls onResume directly on the static instance to reload the form.
				instance.onResume();

			} catch (Exception e) {
				e.printStackTrace();

			}
		} else if (requestCode == Constants.WORK_COMP_OTP_REQUEST_INTENT_ID) {

			// A verified number is stored on the requestor's extension as extn03 with extn04 set
			// to "mobile", creating the extension when absent; with no requestor nothing is
			// stored. The feedback dialog opens in both cases.
			if (resultCode == Activity.RESULT_OK) {
				try {
					InspectionForm inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();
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
					showUserFeedbackScreen();
				} catch (Exception e) {
					e.printStackTrace();

				}


			}
		} else if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
			// The drawn signature is shown locally at once and then uploaded; only a successful
			// upload adds it to the form.
			if (data != null) {

				final byte[] imageBytes = data.getByteArrayExtra("imageBytes");
				bitmapManager = new BitmapManager(activityInstanceFroOTP);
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
								// A reply without a meta status counts as a failed upload.
								if (mizeResponse.getMeta() == null || mizeResponse.getMeta().getStatus() == null) {
									Toast.makeText(activityInstanceFroOTP,
											"Upload failed, please try again..",
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
									if (mizeResponse.getItems() != null) {
										String json = gsonVar.toJson(mizeResponse.getItems());
										// Only the first returned item is used, and its generated
										// file name becomes the attachment URL. Example: a
										// generated name ending in .jpg gives the attachment name
										// CustomerSignatureImage.jpg with type CustomerSignature.
										MZUploadFile entity = gsonVar.fromJson(new JSONArray(json).getJSONObject(0).toString(), MZUploadFile.class);

										EntityAttachment attachment = new EntityAttachment();
										attachment.setUrl(entity.getGeneratedFileName());
										attachment.setName("CustomerSignatureImage." + FilenameUtils.getExtension(entity.getGeneratedFileName()));
										attachment.setType("CustomerSignature");
										entityAttachments.add(attachment);

										// entityAttachments holds only this attachment and is used
										// only when the form had no attachment list.
										if(inspectionForm.getAttachments()!=null)
											inspectionForm.getAttachments().add(attachment);
										else
											inspectionForm.setAttachments(entityAttachments);


										// Coordinates are recorded only when GPSHandler has a
										// current location.
										Location currentLocation = GPSHandler.getInstance().getCurrentLocation();
										if (currentLocation != null) {
											attachment.setLongitude(currentLocation.getLongitude());
											attachment.setLatitude(currentLocation.getLatitude());
										}

										// The bytes are also saved under the encoded file name,
										// and the image view is then loaded from the server URL
										// built with that name.
										String encodedFileName = CommonUtilities.getInstance().getEncodedFileName(entity.getGeneratedFileName());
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
			// Unhandled codes go to ExpandableListFragment's handler.
			ExpandableListFragment.getInstance().onActivityResult(
					requestCode, resultCode, data);
		}

	}

	/**
	 * Scales the signature to the view's measured size once it has been laid out; before layout
	 * the full-size bitmap is used.
	 */
	private void updateSignature(byte[] imageByte) {
		Bitmap actualBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);

		Bitmap resultImage;
		if (imgSignature.getMeasuredWidth() > 0 && imgSignature.getMeasuredHeight() > 0)
			resultImage = Bitmap.createScaledBitmap(actualBitmap, imgSignature.getMeasuredWidth(), imgSignature.getMeasuredHeight(), false);
		else
			resultImage = actualBitmap;

		imgSignature.setImageBitmap(resultImage);
	}

	/**
	 * True when getNextAttachment finds any pending attachment; an index of 0 still counts.
	 */
	public static boolean attachmentsInQueue(InspectionForm inspectionForm) {
		return getNextAttachment(inspectionForm) >= 0;
	}

	/**
	 * Looks for an attachment with a name but no URL. A top-level field with one returns 1; a
	 * child field with one returns that child's index k; nothing found returns -1, and so does any
	 * exception inside a section's scan, which ends the search there. For each iz, the inner loop
	 * rechecks every field's own attachments and then the children of fields[iz]. Example: an
	 * unsent file on the first child of a field group returns 0.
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
								if (fields.get(iz).getFieldList().get(k).getAttachments() == null)
									continue;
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
					return -1;
				}
			}
		}
		return -1;
	}

	/**
	 * Sets the full action menu from status and user type. For the tenant it reads MainActivity's
	 * status, also handles Approved (need info and re-open) and ReOpen (approve only), and always
	 * hides the completed item. Otherwise it reads the form's status, and without a permitted
	 * network it shows completed and hides submit, approve, need info and reject. Exceptions are
	 * logged.
	 */
	protected void showOrHideMenu() {

		try {
			loginUser = MainActivity.getMainActivityInstance().getPreference("TYPECODE");
			if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
				final String formStatus = MainActivity.getMainActivityInstance().getFormStatus();
				// For the tenant, dealers may also save and submit a ReOpen form.
				if (loginUser.equals("dealer")) {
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
					// For the tenant's non-dealers, NeedInfo also offers approve, and Pending
					// offers approve, need info and reject alongside save.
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
				// For the tenant, offline hides submit, approve, need info, reject and re-open,
				// while save keeps its status-based visibility.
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
					// Outside the tenant, NeedInfo gives only save and submit to non-dealers.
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
	 * Yes runs handleRejectButton or handleNeedInfoButton for "Reject" or "Need Info"; any other
	 * type gets an empty message and a Yes that only closes. The title is an empty string.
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

		// Yes and No use localized labels when present and the string resources otherwise.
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

	/**
	 * Reject, need info and re-open each set isButtonSubmit, so the reply path treats them as
	 * status changes: on success the local copy is deleted and the menus rebuilt.
	 */
	protected void handleRejectButton() {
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

	/**
	 * Flips the item title between "Completed" and "Not Completed" and stores the form offline
	 * under master_id, with the completion flag true when the new title is "Not Completed".
	 * Example: "Completed" becomes "Not Completed" and stores true; any other title, including a
	 * localized one, becomes "Completed" and stores false.
	 */
	protected void formCompletion(MenuItem item) {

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

	/**
	 * Asks whether to save changes when leaving. Yes clears the edit flag and runs saveForm(0).
	 * Cancel clears the flag and leaves: with an entity lock token it hands the token to
	 * performEntityLockOperation, otherwise it finishes InspectionFormActivity with a slide
	 * transition.
	 */
	public void showDialogOnBackPress() {
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MainActivity.getInstance()).create();
		String popUpTitle = getResources().getString(R.string.frm_modified);
		String popUpMessage = getResources().getString(R.string.wntToSave);
		String yesLabel = getResources().getString(R.string.yes);
		String cancelLabel = getResources().getString(R.string.cancel);

		// Title, message and button labels each fall back to string resources when no localized
		// text exists.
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

    /**
     * The not-applicable toggle is shown only for sections whose canskiprules is Y, and checked
     * when their skip rule is Y.
     */
    private void checkForNotApplicableBtn(){
        if(ExpandableListFragment.sectionGroup!=null && ExpandableListFragment.sectionGroup.size()>0
                && ExpandableListFragment.sectionGroup.get(groupIndex) != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().size() > 0
                && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getCanskiprules() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getCanskiprules().equals("Y")) {
            //Show the toggle button
            notApplyBtn.setVisibility(View.VISIBLE);
            // Reset first so the toggle does not keep the previous section's checked state.
            notApplyBtn.setChecked(false);
            if (ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getSkiprules() != null && ExpandableListFragment.sectionGroup.get(groupIndex).getSections().get(childIndex).getSkiprules().equals("Y")) {
                notApplyBtn.setChecked(true);
            }
        } else {
            notApplyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens one level: each top-level field contributes its children, and the top-level fields
     * themselves are left out. Example: [[a, b], [c]] gives [a, b, c].
     */
    public List<Field> getAllSectionFields(Section section){
        List<Field> fields=new ArrayList<>();
        for(int i=0; i<section.getFields().size(); i++){
            for (int j=0; j<section.getFields().get(i).getFieldList().size(); j++){
                fields.add(section.getFields().get(i).getFieldList().get(j));
            }
        }
        return fields;
    }

    /**
     * Has no statements, so the success alert's OK button only closes the dialog.
     */
    public void navigateToLandingScreen(){
    }

    // Throws any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the same object is thrown
        // unchanged.
        throw (T) thrown;
    }
}
