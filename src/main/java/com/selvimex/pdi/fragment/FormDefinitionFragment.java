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
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.bitmapmanager.BitmapManager;
import com.selvimex.common.LocalizationHelper;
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

/**
 * Inspection form screen. It reacts to connectivity and save broadcasts, reports server validation
 * messages, and drives submit, OTP-gated approval and status changes on MainActivity's inspection
 * form.
 */
public class FormDefinitionFragment extends Fragment {
    static Button btnDate;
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
    public AppCompatActivity activityInstanceFroOTP;
    public ProgressDialog progressBar;
    protected String mID;
    Typeface typeface;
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
    protected boolean isButtonSubmit = false;
    public MenuItem mCompletedMenu;
    public static String master_status = "";
    public String master_InspectionCode;
    public String master_id;
    private Typeface typeFace;
    private LinearLayout mainLayout;
    private LinearLayout resultLayout;
    public int fieldGroupIndex = 0;
    public ToggleButton notApplyBtn;
    public int groupIndex;
    public int childIndex;
    public String inspFormStatus;
    public String inspFormStatusName;
    protected boolean mOverwrite = true;
    public MZBrandCommon mzBrandCommon = new MZBrandCommon();
    public AlertDialog alertDialog;
    public int currQuestion = 0;
    public int totalQuestions = 0;
    public Map<Integer, List<Field>> quesMap = new HashMap<Integer, List<Field>>();
    public List<List<Field>> listItems = new ArrayList<List<Field>>();
    public int quesIndex = 0;
    public List<String> questionArray = new ArrayList<String>();
    public List<String> questionStatus = new ArrayList<String>();
    public int OPTION_RIGHT = 0;
    public int OPTION_LEFT = 1;
    InspectionForm inspectionForm;
    EditText altEmail2;
    private String loginUser;
    private Dialog feedbackAlertDialog;

    private BitmapManager bitmapManager;
    private AlertDialog device_block_alertDialog;
    StringBuilder errorMsg;
    private FormSignatureViewInsp currentSignView;
    /**
     * No-op FormFragment whose grade-progress and page-access callbacks do nothing in this
     * fragment.
     */
    private FormFragment activity = new FormFragment() {
        @Override
        public void gradeProgressStatus(String status) {

        }

        @Override
        public void enableAccessPage(boolean isToEnable) {

        }
    };
    public int completedCount;
    public int totalCount;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.selvimex.pdi.get_network_connectivity_return_intent")) {
                // A network-return broadcast reconnects only when no camera capture was in
                // progress. The flag is cleared on either path, so one camera return skips exactly
                // one reconnect.
                if (!FormAttachmentsView.isCameraSelected) {
                    FormAttachmentsView.isCameraSelected = false;
                    gotoOnline();
                }

                if (FormAttachmentsView.isCameraSelected) {
                    FormAttachmentsView.isCameraSelected = false;
                }
            }

            // Save results are handled only when the cloud tenant code is "kcma". For other
            // tenants this receiver ignores the save-return action.
            if (CXBranding.getInstance().getCxCloudConfigSource() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null && CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("kcma")) {
                if (intent.getAction().equals("com.selvimex.pdi.save_form_definition_return_intent")) {
                    boolean success = intent.getBooleanExtra("com.selvimex.pdi.save_form_definition_success_value", false);
                    String meta = intent.getStringExtra("com.selvimex.pdi.save_form_definition_return_object");
                    handleSaveFormDefinitionResult(success, meta);
                }
            }

        }
    };
    boolean isCompletedClicked = false;
    boolean feedBackSubmitClicked = false;
    private FormLookupSearch curLookupClassObj;

    /**
     * Returns whatever was last stored in the static field, which may be null.
     */
    public static FormDefinitionFragment getInstance() {
        return instance;
    }

    public void setCurrentSignView(FormSignatureViewInsp cview) {
        currentSignView = cview;
    }

    protected void showAppMsgError(Meta meta, String meatStr, boolean isform) {
        ValidateResponse validateResponse = MainActivity.getMainActivityInstance().getValidationResponse();
        Map<String, String> errorsMap = validateResponse.getAppErrorMessages();

        if (meta != null && meta.getAppMessages() != null) {
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                // Keyed by field key turned into a string, so a null key becomes "null". A later
                // message for the same key replaces the earlier one in the shared map.
                errorsMap.put(meta.getAppMessages().get(i).getFieldKey() + "", meta.getAppMessages().get(i).getShortDesc());
            }

            validateResponse.setAppErrorMessages(errorsMap);
            validateResponse.setAppMessages(meta.getAppMessages());

            MainActivity.getMainActivityInstance().setValidationResponse(validateResponse);
        }
        // Refreshed from MainActivity so that getCustomerPhoneNumbers and changeStatus work on the
        // current form.
        inspectionForm = MainActivity.getMainActivityInstance().getInspectionForm();

        if (meta != null && meta.getAppMessages() != null) {
            String msg = "";
            int showmsg = 0;
            for (int i = 0; i < meta.getAppMessages().size(); i++) {

                // SAVE_NOT_ALLOWED outranks every other message. If any entry has it, the second
                // pass is skipped and its text is shown once at the end. Every entry must have a
                // non-null code.
                if (meta.getAppMessages().get(i).getCode().equals("SAVE_NOT_ALLOWED")) {
                    if (isButtonSubmit)
                        msg = "Validation errors exist. Submit is not allowed. Please review and make changes.";
                    else
                        msg = meta.getAppMessages().get(i).getShortDesc().toString();
                    showmsg = 1;
                    MainActivity.isTryAgainPressed = false;

                    break;
                }
            }
            // The second pass runs only when no SAVE_NOT_ALLOWED was found. Order matters: the
            // first Validation, Application, DEVICE_BLOCKED or non-form entry ends the loop.
            if (msg.equals("")) {
                for (int i = 0; i < meta.getAppMessages().size(); i++) {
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
                        handleDeviceBlock(meatStr);
                        break;
                    } else if (!isform) {
                        MizeUtil.showDialog(MainActivity.getInstance(), meta.getAppMessages().get(i).getShortDesc().toString());
                        break;
                    } else {
                        if (isButtonSubmit) {
                            isButtonSubmit = false;
                            MizeUtil.showDialog(MainActivity.getInstance(), "Submitted Successfully");
                        } else {
                            MizeUtil.showDialog(MainActivity.getInstance(), "Saved Successfully");
                        }

                    }
                }
            }
            if (showmsg != 0) {
                isButtonSubmit = false;
                MizeUtil.showDialog(MainActivity.getInstance(), msg);
            }

        } else {
            // A null meta or a null message list counts as a refused save.
            MizeUtil.showDialog(MainActivity.getInstance(), "SAVE NOT ALLOWED");
        }
    }

    public void handleDeviceBlock(String meatStr) {
        Meta meta = null;
        try {
            // Device-block details are parsed again from the raw JSON string. Malformed JSON
            // leaves meta null, and then nothing is shown.
            meta = new Gson().fromJson(meatStr, Meta.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Only the first message is examined, and only when it has a short description, even on
        // the DEVICE_BLOCKED path.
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
        // The non-null guard keeps one blocking dialog on screen at a time. The click handler sets
        // the field back to null so a later block can open a new one.
        if (device_block_alertDialog == null) {
            device_block_alertDialog = new AlertDialog.Builder(activity).create();

            String msg = activity.getResources().getString(R.string.deactivation_title);
            // A localized label, when present, replaces the bundled resource string. The same rule
            // applies to the message and button text below.
            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Title)) != null) {
                msg = LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Title));
            }
            device_block_alertDialog.setTitle(msg);

            msg = activity.getResources().getString(R.string.deactivation_msg);

            if (LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Msg)) != null) {
                msg = LocalizationHelper.getLabelDisplayValue(activity.getResources().getString(R.string.Label_Device_Blocked_Msg));
            }
            device_block_alertDialog.setMessage(msg);
            // The dialog cannot be dismissed any other way, so retry is the only exit.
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
                    // Retry repeats the last action: submit if isButtonSubmit is still set,
                    // otherwise save(0).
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

    public void handleSubmitButton() {
        // The flag must be set before saving, because showAppMsgError reads it to choose the
        // wording for submit or save.
        isButtonSubmit = true;
        changeStatus(STATUS_PENDING);
    }

    protected void handleApproveButton() {
        isButtonSubmit = true;
        // Approval goes through OTP verification first, and the flag marks it as a submit.
        startOTPActivity();
    }

    private ArrayList<String> getCustomerPhoneNumbers() {
        ArrayList<String> phNumList = new ArrayList<>();
        // Primary phone first, then alternate. Both are normalized and duplicates are kept. The
        // list is empty when there is no form, owner or contact.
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

    public void startOTPActivity() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PH_NUM_LIST", getCustomerPhoneNumbers());
        bundle.putString("functionCode", "ChecklistComplete");
        // Requires MainActivity to hold a non-null inspection form; its id identifies the entity
        // being verified.
        bundle.putLong("entityId", MainActivity.getMainActivityInstance().getInspectionForm().getId());
        bundle.putString("entityName", "InspectionForm");
        Intent i = new Intent(activityInstanceFroOTP, OTPNewActivity.class);
        i.putExtras(bundle);
        // When hosted by FormTableViewActivity, the result with request code 24449 goes to that
        // activity rather than to this fragment. Whichever side handles the result must use the
        // same code.
        if (activityInstanceFroOTP instanceof FormTableViewActivity) {
            activityInstanceFroOTP.startActivityForResult(i, 24449);
        } else {
            startActivityForResult(i, 24449);
        }
    }

    protected void changeStatus(String status) {
        // The status is written to both the local copy and MainActivity's form before saving. With
        // no local form, saving still happens but the status is left unchanged. The status must
        // not be null.
        if (inspectionForm != null) {
            inspectionForm.setInspectionStatus(status);
            MainActivity.getMainActivityInstance().getInspectionForm().setInspectionStatus(status);
        }
        // Only the "bluestar" client with "Approved" status uses save mode 2; every other case
        // uses mode 1.
        if (Utils.getInstance().isAClient("bluestar") && status.equalsIgnoreCase("Approved")) {
            saveForm(2);
        } else {
            saveForm(1);
        }
    }

}
