/*
 * Collects the phone number that a one-time password is sent to, then moves to the verification
 * screen. Arguments pick one of three layouts: a single registered number shown as text, a radio
 * list for several numbers, or a required alternate-number entry when none is usable. On each tap,
 * isDataValid fills selectedPhNum. An alternate number is first checked by the server before
 * requestForOtp asks for the code, and success hands the arguments on to OTPVerifyFragment. The
 * isRequestPerformed flag, useAlternateNum and selectedPhNum are shared by the listeners and async
 * callbacks, which all run on the main thread.
 */
package com.selvimex.components.otp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.actionbar.NavigationHandler;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.common.Meta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPRequestFragment extends Fragment {
    Bundle inBundle = null;
    /**
     * Replaced by the PH_NUM_LIST argument when present; the later null check covers the case
     * where the key exists but holds no list.
     */
    ArrayList<String> phNumList = new ArrayList<>();
    RadioGroup phoneRadio = null;
    /**
     * True while the alternate-number checkbox is ticked or when no registered number exists; it
     * picks the isDataValid branch and adds the isAlternateNumber flag to the request.
     */
    boolean useAlternateNum = false;
    boolean hasMultipleNum = false;
    boolean phNumAvailable = true;
    /**
     * Set by the radio listener and by isDataValid; it is the exact string sent as mobileNumber
     * and passed on as MOBILE_NUMBER.
     */
    String selectedPhNum = null;
    /**
     * Filled from the lowercase argument keys and written back under the uppercase keys by
     * handleOTPSuccess.
     */
    Long otpRequestEntityId = null;
    String otpRequestEntityName = null;
    String otpRequestFunctionCode = null;
    String entityId = null;
    String entityName = null;
    String functonCode = null;
    CheckBox reg_mob_not_available_checkbox;
    LinearLayout altPhoneNumLayout;
    EditText altPhCountryCode;
    EditText altPhNumText;
    Button requestOTPButton;
    TextView otp_phone_num;
    TextView otp_desc_title_text;
    boolean isRequestPerformed = false;
    AlertDialog otpSucDialog = null;
    /**
     * Built by isDataValid on failure and shown by the click handler; it is reset only in the
     * alternate-number branch.
     */
    String errorMsg = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.otp_new_fragment, container, false);
        phoneRadio = fragmentView.findViewById(R.id.phoneRadio);
        otp_phone_num = fragmentView.findViewById(R.id.otp_phone_num);
        reg_mob_not_available_checkbox = fragmentView.findViewById(R.id.reg_mob_not_available_checkbox);
        altPhoneNumLayout = fragmentView.findViewById(R.id.altPhoneNumLayout);
        altPhNumText = fragmentView.findViewById(R.id.altPhNumText);
        altPhCountryCode = fragmentView.findViewById(R.id.altPhCountryCode);
        otp_desc_title_text = fragmentView.findViewById(R.id.otp_desc_title_text);
        requestOTPButton = fragmentView.findViewById(R.id.requestOTPButton);

        // getArguments can be null, so every key read below is guarded.
        inBundle = getArguments();
        if (inBundle != null && inBundle.containsKey("PH_NUM_LIST"))
            phNumList = inBundle.getStringArrayList("PH_NUM_LIST");
        if (inBundle != null && inBundle.containsKey("ENTITY_ID"))
            entityId = inBundle.getString("ENTITY_ID");
        if (inBundle != null && inBundle.containsKey("ENTITY_NAME"))
            entityName = inBundle.getString("ENTITY_NAME");
        if (inBundle != null && inBundle.containsKey("FUNCTION_CODE"))
            functonCode = inBundle.getString("FUNCTION_CODE");
        if (inBundle != null && inBundle.containsKey("functionCode"))
            otpRequestFunctionCode = inBundle.getString("functionCode");
        if (inBundle != null && inBundle.containsKey("entityName"))
            otpRequestEntityName = inBundle.getString("entityName");
        // Stays null unless the key is present, which later decides what goes into the request's
        // entityId.
        if (inBundle != null && inBundle.containsKey("entityId"))
            otpRequestEntityId = inBundle.getLong("entityId");
        if (phNumList != null) {
            // An empty list or a list holding one empty string counts as no number. For example,
            // [""] sets phNumAvailable false and forces alternate entry below. Two or more entries
            // always take the radio path, and updatePhoneNumRadio filters out blank ones.
            if (phNumList.size() == 0 || (phNumList.size() == 1 && phNumList.get(0).isEmpty())) {
                phNumAvailable = false;
            } else if (phNumList.size() == 1 && !phNumList.get(0).isEmpty()) {
                phNumAvailable = true;
                hasMultipleNum = false;
                otp_phone_num.setVisibility(View.VISIBLE);
                phoneRadio.setVisibility(View.GONE);
                otp_phone_num.setText(phNumList.get(0));
            } else if (phNumList.size() > 1) {
                hasMultipleNum = true;
                phNumAvailable = true;
                otp_phone_num.setVisibility(View.GONE);
                phoneRadio.setVisibility(View.VISIBLE);
                updatePhoneNumRadio(phNumList, phoneRadio, inflater);
            }
        } else {
            phNumAvailable = false;
        }
        // The radio group is hidden and restored only in multi-number mode, because single-number
        // mode shows the text view instead.
        reg_mob_not_available_checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    altPhoneNumLayout.setVisibility(View.VISIBLE);
                    if (hasMultipleNum) {
                        phoneRadio.setVisibility(View.GONE);
                    }
                    useAlternateNum = true;
                } else {
                    useAlternateNum = false;
                    altPhoneNumLayout.setVisibility(View.GONE);
                    if (hasMultipleNum) {
                        phoneRadio.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Takes the number from the button's tag (the trimmed value), not its text. Choosing a
        // number also unticks the checkbox, which leaves alternate mode.
        phoneRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int id = radioGroup.getCheckedRadioButtonId();
                View radioButton = radioGroup.findViewById(id);
                selectedPhNum = radioButton.getTag().toString();
                reg_mob_not_available_checkbox.setChecked(false);
            }
        });
        requestOTPButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeated taps while a request is running. The flag is cleared on invalid
                // input, on a failed alternate-number validation, and when the OTP request
                // answers or cannot be sent.
                if (!isRequestPerformed) {
                    isRequestPerformed = true;
                    if (isDataValid()) {
                        // For the tenant matched by checkBlueStar, a bare ten-character number
                        // gets the national prefix: "9876543210" becomes "+919876543210". An
                        // alternate number already holds at least twelve characters from
                        // isDataValid, so it is never prefixed here.
                        if (checkBlueStar() && selectedPhNum.length() == 10 && !selectedPhNum.startsWith("+91")) {
                            selectedPhNum = "+91" + selectedPhNum;
                        }
                        // Only an alternate number goes through server validation. Registered
                        // numbers go straight to the OTP request.
                        if (useAlternateNum) {
                            checkForValidAltNumberAndProceed();
                        } else {
                            requestForOtp(selectedPhNum);
                        }
                    } else {
                        isRequestPerformed = false;
                        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),
                                null, "Error", errorMsg, "OK");
                    }
                }
            }
        });
        // For the matching tenant, the country code is fixed to "+91" and locked. Otherwise it
        // starts empty and editable. The same setup is repeated below when no registered number
        // exists.
        if (checkBlueStar()) {
            altPhCountryCode.setText("+91");
            altPhCountryCode.setEnabled(false);
            altPhCountryCode.setBackgroundColor(getResources().getColor(R.color.CC_nav_list_icon_Color));
            altPhCountryCode.setTextColor(getResources().getColor(R.color.white));
        } else {
            altPhCountryCode.setText("");
            altPhCountryCode.setBackground(getResources().getDrawable(R.drawable.otp_edittext_highlight));
            altPhCountryCode.setEnabled(true);
            altPhCountryCode.setTextColor(getResources().getColor(R.color.dark_gray));
        }
        altPhCountryCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Adds a leading "+" to any non-blank code, so typing "44" yields "+44". The
                // insert fires this listener again, but the text then starts with "+", so it
                // stops.
                if (!checkBlueStar()) {
                    if (s.toString().trim().length() > 0) {
                        if (!s.toString().startsWith("+")) {
                            s.insert(0, "+");
                        }
                    }
                }
            }
        });
        // With no usable registered number, alternate mode is forced and the checkbox is made
        // invisible so it cannot be switched off.
        if (!phNumAvailable) {
            useAlternateNum = true;
            otp_desc_title_text.setText("Registered Phone number not available.\nPlease enter alternative mobile number.");
            reg_mob_not_available_checkbox.setVisibility(View.INVISIBLE);
            otp_phone_num.setVisibility(View.GONE);
            altPhoneNumLayout.setVisibility(View.VISIBLE);

            if (checkBlueStar()) {
                altPhCountryCode.setText("+91");
                altPhCountryCode.setEnabled(false);
                altPhCountryCode.setBackgroundColor(getResources().getColor(R.color.CC_nav_list_icon_Color));
                altPhCountryCode.setTextColor(getResources().getColor(R.color.white));
            } else {
                altPhCountryCode.setText("");
                altPhCountryCode.setBackground(getResources().getDrawable(R.drawable.otp_edittext_highlight));
                altPhCountryCode.setEnabled(true);
                altPhCountryCode.setTextColor(getResources().getColor(R.color.dark_gray));
            }
        } else {
            // Otherwise the alternate entry stays hidden until the checkbox is ticked.
            altPhoneNumLayout.setVisibility(View.GONE);
        }
        return fragmentView;
    }

    /*
    Method to perform verification of alternate number if it is in valid format or not
     */
    private void checkForValidAltNumberAndProceed() {
        try {
            String url = "/validate/alternateNumber";
            Bundle bundle = new Bundle();

            // Starts from a request template stored in the assets and replaces its contacts with
            // one non-primary, inactive contact holding the bare number.
            JSONObject criteriaJson = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets
                    ((AppCompatActivity) getActivity(), "alt_number_verify_req.json"));
            JSONArray contactsArr = new JSONArray();
            JSONObject contactObj = new JSONObject();
            contactObj.put("isPrimary", "N");
            contactObj.put("isActive", "N");
            // Keeps the last ten characters, which are the number after the country code. For
            // example, "+919876543210" becomes "9876543210". selectedPhNum was built by
            // isDataValid as country code plus a ten-character number, and may have gained "+91"
            // in the click handler.
            contactObj.put("phone", selectedPhNum.substring(selectedPhNum.length() - 10));
            JSONObject contactObjWrapper = new JSONObject().put("contact", contactObj);
            contactsArr.put(contactObjWrapper);
            criteriaJson.put("contacts", contactsArr);

            // The URL and postString keys are what GenericPostDataAsyncTaskPost reads to send the
            // POST.
            bundle.putString("URL", url);
            bundle.putString("postString", criteriaJson.toString());

            AsyncTaskListener callback = new AsyncTaskListener() {
                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    try {
                        if (result != null && result.getMeta() != null) {
                            Gson gson = new Gson();
                            // On success, requestForOtp runs next and keeps isRequestPerformed set
                            // until the OTP reply. Any other status clears the flag so the user
                            // can retry.
                            if ("SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                                requestForOtp(selectedPhNum);
                            } else {
                                isRequestPerformed = false;
                                // Round-trips the meta through Gson to obtain a Meta instance
                                // whose app messages can be read.
                                Meta meta = new Gson().fromJson(
                                        gson.toJson(result.getMeta()), Meta.class);

                                String errorMessage = "";
                                // Joins every short description, each followed by a newline.
                                // Messages "A" and "B" give "A\nB\n". The dialog appears only when
                                // at least one message exists.
                                for (int i = 0; meta.getAppMessages() != null && i < meta.getAppMessages().size(); i++) {
                                    errorMessage += meta.getAppMessages().get(i).getShortDesc() + "\n";
                                }
                                if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
                                    CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),
                                            null, getString(R.string.MSG_INFO), errorMessage,
                                            getString(R.string.MSG_OK));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnTaskInProgress(int currentProgress) {

                }

                @Override
                public void OnTaskStarted() {

                }
            };

            GenericPostDataAsyncTaskPost task = new GenericPostDataAsyncTaskPost(
                    (AppCompatActivity) getActivity(), bundle, callback);
            task.execute();


        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    private void requestForOtp(String selectedPhoneNumber) {
        /* Request OTP generation for the given number. */
        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity())) {
            AsyncTaskListener callback = new AsyncTaskListener() {
                @Override
                public void OnTaskCompleted(MizeResponse result) {
                    // Cleared before either outcome so the button works again after a reply.
                    isRequestPerformed = false;
                    if (result != null && result.getMeta() != null
                            && "SUCCESS".equalsIgnoreCase(result.getMeta().getStatus())) {
                        handleOTPSuccess(selectedPhoneNumber);
                    } else {
                        CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(),
                                null, "Error", "Failed to generate OTP", "OK");
                    }
                }

                @Override
                public void OnTaskInProgress(int currentProgress) {

                }

                @Override
                public void OnTaskStarted() {

                }
            };

            JSONObject jsonCriteria = new JSONObject();
            try {
                // The number is sent in full, including any country code, for example
                // "+919876543210".
                jsonCriteria.put("mobileNumber", selectedPhoneNumber);
                jsonCriteria.put("functionCode", otpRequestFunctionCode);
                // The same key can be put up to twice. The later put replaces the earlier one, so
                // the request always carries otpRequestEntityId when it was given and the string
                // "null" otherwise. For example, ENTITY_ID "5" with no entityId long sends "null".
                if (entityId != null) {
                    jsonCriteria.put("entityId", entityId);
                }
                if (otpRequestEntityName != null) {
                    jsonCriteria.put("entityName", otpRequestEntityName);
                }
                if (otpRequestEntityId != null) {
                    jsonCriteria.put("entityId", otpRequestEntityId);
                } else {
                    jsonCriteria.put("entityId", "null");
                }

                // The key is omitted entirely for registered numbers, not sent as "N".
                if (useAlternateNum) {
                    jsonCriteria.put("isAlternateNumber", "Y");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // RequestOTPAsync reads the serviceUrl and search_request keys.
            Bundle inDataBundle = new Bundle();
            inDataBundle.putString("serviceUrl", "/otp/generate");
            inDataBundle.putString("search_request", jsonCriteria.toString());
            RequestOTPAsync asyncTask = new RequestOTPAsync(
                    ((AppCompatActivity) getActivity()), inDataBundle, callback);
            asyncTask.executeOnExecutor(AsyncTaskManager.THREAD_POOL_EXECUTOR);
        } else {
            isRequestPerformed = false;
        }
    }

    private void showOTPSuccessDialog(String selectedPhoneNumber) {
        otpSucDialog = (new AlertDialog.Builder((AppCompatActivity) getActivity())).create();
        otpSucDialog.setCanceledOnTouchOutside(false);
        otpSucDialog.setCancelable(false);
        otpSucDialog.setTitle("Info");
        otpSucDialog.setMessage("OTP generated successfully");
        otpSucDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (otpSucDialog != null && otpSucDialog.isShowing()) {
                    otpSucDialog.dismiss();
                    OTPVerifyFragment otpVerifyFragment = new OTPVerifyFragment();
                    otpVerifyFragment.setArguments(getArguments());
                    NavigationHandler.getInstance().navigateToFragment(R.id.otp_frame,
                            getFragmentManager(), getFragmentManager().beginTransaction(), otpVerifyFragment);
                }
            }
        });
        otpSucDialog.show();
    }

    private void handleOTPSuccess(String selectedPhoneNumber) {
        OTPVerifyFragment otpVerifyFragment = new OTPVerifyFragment();
        // getArguments returns this fragment's own Bundle, so these puts also change its
        // arguments. The verify fragment receives that same object.
        Bundle args = getArguments();
        args.putString("MOBILE_NUMBER", selectedPhoneNumber);
        // String concatenation turns a missing id into the text "null".
        args.putString("ENTITY_ID", otpRequestEntityId + "");
        args.putString("ENTITY_NAME", otpRequestEntityName);
        args.putString("FUNCTION_CODE", otpRequestFunctionCode);
        otpVerifyFragment.setArguments(args);
        NavigationHandler.getInstance().navigateToFragment(R.id.otp_frame,
                getFragmentManager(), getFragmentManager().beginTransaction(), otpVerifyFragment);
    }

    private boolean isDataValid() {
        // Each branch either fills selectedPhNum or sets errorMsg. The click handler relies on
        // selectedPhNum being set whenever this returns true.
        boolean isValid = true;
        if (useAlternateNum) {
            errorMsg = "";
            // The code must be at least two characters and start with "+", so "+" alone fails.
            // Only the trimmed length of the number is checked, not its characters. Both errors
            // can build up in one message.
            if (altPhCountryCode.getText().toString().trim().length() > 1 &&
                    altPhCountryCode.getText().toString().trim().startsWith("+")) {
            } else {
                isValid = false;
                errorMsg = "Please enter valid country code / ISD code\n(Must start with '+' )\n";
            }
            if (altPhNumText.getText().toString().trim().length() != 10) {
                isValid = false;
                errorMsg += "Please enter valid alternative mobile number";
            }
            if (isValid) {
                // Country code and number are joined without a separator: "+1" and "5551234567"
                // give "+15551234567".
                selectedPhNum = altPhCountryCode.getText().toString().trim() +
                        altPhNumText.getText().toString().trim();
            }
        } else if (hasMultipleNum) {
            // -1 means no button is checked.
            if (phoneRadio.getCheckedRadioButtonId() != -1) {
                int id = phoneRadio.getCheckedRadioButtonId();
                View radioButton = phoneRadio.findViewById(id);
                selectedPhNum = radioButton.getTag().toString();
            } else {
                isValid = false;
                errorMsg = "Please select a mobile number";
            }
        } else {
            // Single-number mode reads the shown text, which holds the only list entry.
            selectedPhNum = otp_phone_num.getText().toString().trim();
        }
        return isValid;
    }

    private void updatePhoneNumRadio(ArrayList<String> phoneNumList, RadioGroup radioGroup, LayoutInflater inflater) {
        // Skips null, empty and bare "+91" entries, so the list can yield fewer buttons than
        // entries.
        for (int i = 0; i < phoneNumList.size(); i++) {
            if (phoneNumList.get(i) != null && !phoneNumList.get(i).isEmpty() && !phoneNumList.get(i).equalsIgnoreCase("+91")) {
                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.otp_phone_radio_btn, null);
                radioButton.setText((phoneNumList.get(i)));
                // Each inflated button carries the same id from its layout, so the index times 99
                // is added to keep ids distinct. With base id X, entry 2 gets X + 198. The
                // checked-change listener depends on distinct ids to find the selected button.
                radioButton.setId(radioButton.getId() + (i * 99));
                // The tag holds the trimmed number used as selectedPhNum, while the label shows
                // the entry as given.
                radioButton.setTag(phoneNumList.get(i).trim());
                radioGroup.addView(radioButton);
            }
        }
    }

    private boolean checkBlueStar() {
        // Returns true only when the config source and its tenant code both exist and the code
        // equals one fixed value, ignoring case. Every other case returns false.
        if (CXBranding.getInstance().getCxCloudConfigSource() != null) {
            return (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode() != null) ?
                    (CXBranding.getInstance().getCxCloudConfigSource().getTenantCode().equalsIgnoreCase("bluestar")) : false;
        }
        return false;
    }

}
