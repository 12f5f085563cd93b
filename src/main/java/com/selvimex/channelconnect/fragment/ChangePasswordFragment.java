/*
 * Collects the current, new and repeated new password, checks that none is blank, and posts them
 * as a JSON body to the password change task. The task's listener sends a SUCCESS status to a
 * dialog that closes the host activity, and any other status to per-field error text. The edit
 * texts, labels and error views are bound once in onCreateView and then shared by the text
 * watchers, validation, failure handling and branding, so those steps must run after binding.
 * Tapping the Save action view and selecting the Save menu item both start the same request.
 */
package com.selvimex.channelconnect.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.Constants;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.channelconnect.R;
import com.selvimex.androidutils.brandingmanager.BrandingHelper;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.channelconnect.asynctaskpost.PasswordChangeAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.branding.MZProfileBrandProperties;
import com.selvimex.domain.common.Meta;

import java.util.regex.Pattern;

/**
 * ChangePasswordFragment
 * Lets the user change the account password
 */
public class ChangePasswordFragment extends Fragment implements Constants {

    /**
     * Bound in onCreateView. Each error view is shown or hidden by its edit text's watcher, by
     * isValidFields and by server failure messages, so whichever of these ran last decides what
     * the user sees.
     */
    private EditText currentPasswordEditText, newPasswordEditText, confirmNewPasswordEditText;
    private TextView currentPasswordTextView, newPasswordTextView, confirmNewPasswordTextView, errMsgCurrentPasswordTextView, errMsgNewPasswordTextView, errMsgConfirmNewPasswordTextView;
    // for branding
    private MZProfileBrandProperties mzProfileBrandProperties = new MZProfileBrandProperties();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.change_password_layout, container, false);

        // for branding
        initBrandPropertiesObject();

        // Change text on the toolbar
        ProfileNewActivity.text_actionbar_title.setText("Change Password");

        // Find Views
        currentPasswordTextView = (TextView) view.findViewById(R.id.currentPasswordTextView);
        newPasswordTextView = (TextView) view.findViewById(R.id.newPasswordTextView);
        confirmNewPasswordTextView = (TextView) view.findViewById(R.id.confirmNewPasswordTextView);
        currentPasswordEditText = (EditText) view.findViewById(R.id.currentPasswordEditText);
        newPasswordEditText = (EditText) view.findViewById(R.id.newPasswordEditText);
        confirmNewPasswordEditText = (EditText) view.findViewById(R.id.confirmNewPasswordEditText);
        errMsgCurrentPasswordTextView = (TextView) view.findViewById(R.id.errMsgCurrentPasswordTextView);
        errMsgNewPasswordTextView = (TextView) view.findViewById(R.id.errMsgNewPasswordTextView);
        errMsgConfirmNewPasswordTextView = (TextView) view.findViewById(R.id.errMsgConfirmNewPasswordTextView);

        // The watchers, localized labels and branding below all dereference the view fields, so
        // they must stay after the findViewById calls.
        setTextChangeListeners();

        /* override onOptionItemSelect callback for this fragment */
        setHasOptionsMenu(true);

        // display localized label
        displayLocaleLabels();

        //for branding
        applyBrandingToChangePwd();
        return view;
    }

    /**
     * Properties are looked up by their fully qualified class name. A null result is replaced with
     * a default object so applyBrandingToChangePwd never reads from null.
     */
    private void initBrandPropertiesObject() {
        // for branding
        mzProfileBrandProperties = (MZProfileBrandProperties) ChannelConnectActivity.getInstance().brandManager.getBrandingProperties("com.selvimex.domain.branding.MZProfileBrandProperties");
        if (mzProfileBrandProperties == null) {
            mzProfileBrandProperties = new MZProfileBrandProperties();
        }
    }

    /**
     * Change Password Request
     */
    private void changePassword() {

        // Nothing is sent when any field is blank after trimming, and isValidFields then shows the
        // matching error views. The values sent are untrimmed, so leading or trailing spaces reach
        // the server as typed.
        if (isValidFields()) {

            // Post Data
            JsonObject postJson = new JsonObject();
            // These keys are the same field keys that handlePasswordChangeFailure matches when it
            // places server errors under each field.
            postJson.addProperty("oldPassword", currentPasswordEditText.getText().toString());
            postJson.addProperty("password", newPasswordEditText.getText().toString());
            postJson.addProperty("repeatPassword", confirmNewPasswordEditText.getText().toString());
            String postData = postJson.toString();

            // Bundle
            Bundle data = new Bundle();
            // The task receives the JSON body under the POST_DATA key.
            data.putString("POST_DATA", postData);

            // Async Task Listener
            AsyncTaskListener asyncTaskListener = new AsyncTaskListener() {

                // Start and progress callbacks take no action.
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    // A null response ends the callback with no dialog and no error text.
                    if (mizeResponse != null) {
                        // The status is compared ignoring case, and getMeta is read before any
                        // null check, so the response's meta must be present.
                        Gson gson = new Gson();
                        // Request Success
                        if (mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            String items = gson.toJson(mizeResponse.getItems());
                            // The success dialog text comes from string resources, not from the
                            // response items.
                            handlePasswordChangeSuccess(items);
                        } else {
                            // The meta is turned into JSON here and parsed back into a Meta in
                            // handlePasswordChangeFailure.
                            String meta = gson.toJson(mizeResponse.getMeta());
                            handlePasswordChangeFailure(meta);
                        }
                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }
            };

            // Request Password Change
            PasswordChangeAsyncTaskPost passwordChangeAsyncTaskPost = new PasswordChangeAsyncTaskPost(ProfileNewActivity.getInstance(), data, asyncTaskListener);
            // The thread-pool executor lets this request run alongside other tasks rather than
            // queue behind them on AsyncTask's default serial executor.
            passwordChangeAsyncTaskPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }

    /**
     * Password Change Success
     *
     * @param items
     */
    private void handlePasswordChangeSuccess(String items) {

        // The message argument is never null here, so the default text is not used. Tapping OK
        // finishes the host activity. A screen the user has already left shows no dialog.
        if (isAdded()) {
            showDialog(getResources().getString(R.string.Password_Success), "Info", getResources().getString(R.string.Password_Success), "OK");
        }
    }


    /**
     * Password Change Failure
     *
     * @param meta
     */
    private void handlePasswordChangeFailure(String meta) {

        try {

            // An exception thrown while parsing or inside the loop, for example by a message whose
            // field key is null, is caught below and logged. Any messages after it are then not
            // shown.
            Meta metaFailure = new Gson().fromJson(meta, Meta.class);

            if (metaFailure != null && metaFailure.getAppMessages() != null && metaFailure.getAppMessages().size() != 0) {

                // Collects the text of every linked-account message, one per line. For example,
                // two such messages "A" and "B" give "A\nB\n".
                String shortDesc = "";
                for (int i = 0; i < metaFailure.getAppMessages().size(); i++) {

                    // A message without a short description is skipped whatever its field key.
                    // Field keys are matched ignoring case, so "OLDPASSWORD" also lands under the
                    // current password.
                    if (metaFailure.getAppMessages().get(i).getShortDesc() != null) {

                        // Current password
                        if (metaFailure.getAppMessages().get(i).getFieldKey().equalsIgnoreCase("oldPassword")) {

                            // Show error message on the screen
                            errMsgCurrentPasswordTextView.setText(metaFailure.getAppMessages().get(i).getShortDesc());
                            errMsgCurrentPasswordTextView.setVisibility(View.VISIBLE);
                        }

                        // New password
                        if (metaFailure.getAppMessages().get(i).getFieldKey().equalsIgnoreCase("password")) {

                            // Show error message on the screen
                            errMsgNewPasswordTextView.setText(metaFailure.getAppMessages().get(i).getShortDesc());
                            errMsgNewPasswordTextView.setVisibility(View.VISIBLE);
                        }

                        // Confirm new password
                        if (metaFailure.getAppMessages().get(i).getFieldKey().equalsIgnoreCase("repeatPassword")) {

                            // Show error message on the screen
                            errMsgConfirmNewPasswordTextView.setText(metaFailure.getAppMessages().get(i).getShortDesc());
                            errMsgConfirmNewPasswordTextView.setVisibility(View.VISIBLE);
                        }

                        /*
                         * Messages for linkedAccounts_0_providerUserId are appended together
                         * and finally shown under the new password field.
                         */

                        if (metaFailure.getAppMessages().get(i).getFieldKey().equalsIgnoreCase("linkedAccounts_0_providerUserId")) {

                            shortDesc = shortDesc + metaFailure.getAppMessages().get(i).getShortDesc() + "\n";
                        }
                    }
                }

                // This runs after the loop, so linked-account text replaces any message for the
                // password key written during the loop. Example: a password message "Too short"
                // plus linked-account messages "A" and "B" leave "A\nB\n" under the new password
                // field.
                if (shortDesc.length() > 0) {
                    errMsgNewPasswordTextView.setText(shortDesc);
                    errMsgNewPasswordTextView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {

            // The tag is the Class object's toString, that is "class " followed by the fully
            // qualified class name.
            String tag = ChangePasswordFragment.class + "";
            Log.e(String.valueOf(tag), "Exception:" + e.toString());
        }
    }

    /**
     * Display locale labels
     */
    private void displayLocaleLabels() {

        // The localized value replaces the layout text only when the helper returns non-null;
        // otherwise the label keeps its layout text.
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_New_Password)) != null) {
            newPasswordTextView.setText(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_New_Password)));
        }

        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Confirm_New_Password)) != null) {
            confirmNewPasswordTextView.setText(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Confirm_New_Password)));
        }
    }

    // for branding
    private void applyBrandingToChangePwd() {
        // Labels take the profile label size and color, and edit texts take the value size and
        // color, from the properties chosen in initBrandPropertiesObject.
        BrandingHelper.setFontSizeToTextView(currentPasswordTextView, mzProfileBrandProperties.getProfileLblFontSize());//currpass label size
        BrandingHelper.setFontSizeToTextView(currentPasswordEditText, mzProfileBrandProperties.getProfileValueFontSize());//currpass value size

        BrandingHelper.setFontSizeToTextView(newPasswordTextView, mzProfileBrandProperties.getProfileLblFontSize());//newpass label size
        BrandingHelper.setFontSizeToTextView(newPasswordEditText, mzProfileBrandProperties.getProfileValueFontSize());//newpass value size

        BrandingHelper.setFontSizeToTextView(confirmNewPasswordTextView, mzProfileBrandProperties.getProfileLblFontSize());//cnewpass label size
        BrandingHelper.setFontSizeToTextView(confirmNewPasswordEditText, mzProfileBrandProperties.getProfileValueFontSize());//cnewpass value size

        BrandingHelper.setTextColorToTextViewText(currentPasswordTextView, mzProfileBrandProperties.getProfileLblColor());
        BrandingHelper.setTextColorToTextViewText(newPasswordTextView, mzProfileBrandProperties.getProfileLblColor());
        BrandingHelper.setTextColorToTextViewText(confirmNewPasswordTextView, mzProfileBrandProperties.getProfileLblColor());

        BrandingHelper.setTextColorToTextViewText(currentPasswordEditText, mzProfileBrandProperties.getProfileValueColor());
        BrandingHelper.setTextColorToTextViewText(newPasswordEditText, mzProfileBrandProperties.getProfileValueColor());
        BrandingHelper.setTextColorToTextViewText(confirmNewPasswordEditText, mzProfileBrandProperties.getProfileValueColor());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflates with the activity's menu inflater rather than the one passed in, then sets up
        // the Save item's custom action view.
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.user_menu, menu);

        // Save button
        MenuItem menuItem = menu.findItem(R.id.saveItem);
        View view = menuItem.getActionView();
        // Taps on this action view are handled by the click listener set below.
        TextView saveButton = (TextView) view.findViewById(R.id.btn_save);

        // Display Locale label for Save button
        if (LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Save)) != null) {
            saveButton.setText(LocalizationHelper.getInstance().getLabelDisplayValue(getResources().getString(R.string.Label_Save)));
        } else {
            saveButton.setText(getResources().getString(R.string.Save));
        }

        // Apply the action bar back arrow color to the save button
        CXBranding.getInstance().setActionBarBackArrowColor(((AppCompatActivity) getActivity()), saveButton);

        // Action
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Change password
                changePassword();
            }
        });

        // The item is always placed in the action bar, so its custom view shows there instead of
        // in the overflow menu.
        menu.findItem(R.id.saveItem)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Hide
        menu.findItem(R.id.applyItem).setVisible(false);

    }

    /**
     * To handle click on menu button
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The superclass result is discarded. Only saveItem is consumed; other ids return false
        // and stay available to other handlers.
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.saveItem) {

            // Change password request
            changePassword();
            return true;
        }

        return false;
    }

    /**
     * Validate Fields
     *
     * @return true when all three password fields are filled in
     */
    private boolean isValidFields() {

        // The flag is true only when all three trimmed fields are non-empty. The visibility pass
        // below still runs for every field, so each blank field shows its error at once. Only
        // visibility changes here: the text shown is whatever the watcher or a server failure last
        // wrote, or the layout text. Example: current "abc", new "   ", confirm "x" returns false,
        // shows the new-password error and hides the other two.
        boolean isValidFields = true;

        // Old password
        if (currentPasswordEditText.getText().toString().trim().length() != 0) {

            // New password
            if (newPasswordEditText.getText().toString().trim().length() == 0) {

                // Set flag
                isValidFields = false;

            } else {

                // Confirm new password
                if (confirmNewPasswordEditText.getText().toString().trim().length() == 0) {

                    // Set flag
                    isValidFields = false;
                }
            }
        } else {

            // Set flag
            isValidFields = false;
        }

        // Old password
        if (currentPasswordEditText.getText().toString().trim().length() == 0) {

            // Show error message on the screen
            errMsgCurrentPasswordTextView.setVisibility(View.VISIBLE);
        } else {

            errMsgCurrentPasswordTextView.setVisibility(View.GONE);
        }

        // New password
        if (newPasswordEditText.getText().toString().trim().length() == 0) {

            // Show error message on the screen
            errMsgNewPasswordTextView.setVisibility(View.VISIBLE);
        } else {

            errMsgNewPasswordTextView.setVisibility(View.GONE);
        }

        // Confirm new password
        if (confirmNewPasswordEditText.getText().toString().trim().length() == 0) {

            // Show error message on the screen
            errMsgConfirmNewPasswordTextView.setVisibility(View.VISIBLE);
        } else {

            errMsgConfirmNewPasswordTextView.setVisibility(View.GONE);
        }

        return isValidFields;
    }

    /**
     * set Text listener for Edit views
     */
    private void setTextChangeListeners() {
        /* Old password */
        currentPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Trimming means a field holding only spaces counts as empty
                // and shows the required message. Any non-blank edit clears the text and hides the
                // view, which also removes a server error shown there.
                if (currentPasswordEditText.getText().toString().trim().length() == 0) {
                    errMsgCurrentPasswordTextView.setText(getResources().getString(R.string.Required_Current_Password));
                    errMsgCurrentPasswordTextView.setVisibility(View.VISIBLE);

                } else {
                    errMsgCurrentPasswordTextView.setText("");
                    errMsgCurrentPasswordTextView.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        /* New password */
        newPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Follows the same rule as the current-password watcher, using the new-password
                // required message.
                if (newPasswordEditText.getText().toString().trim().length() == 0) {
                    errMsgNewPasswordTextView.setText(getResources().getString(R.string.Required_New_Password));
                    errMsgNewPasswordTextView.setVisibility(View.VISIBLE);

                } else {
                    errMsgNewPasswordTextView.setText("");
                    errMsgNewPasswordTextView.setVisibility(View.GONE);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        /* Confirm password */
        confirmNewPasswordEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Follows the same rule again, using the confirm-password required message.
                if (confirmNewPasswordEditText.getText().toString().trim().length() == 0) {
                    errMsgConfirmNewPasswordTextView.setText(getResources().getString(R.string.Required_Confirm_Password));
                    errMsgConfirmNewPasswordTextView.setVisibility(View.VISIBLE);

                } else {
                    errMsgConfirmNewPasswordTextView.setText("");
                    errMsgConfirmNewPasswordTextView.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * handle onBackPressed call back
     *
     * @param v
     */
    public void addBackKeyListener(final View v) {
        // The view must be focusable and focused in touch mode for key events to reach this
        // listener. Back on key release finishes the host activity and is consumed; other keys
        // return false and pass on.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * To show Custom Dilog view
     *
     * @param defaultMsg
     * @param title
     * @param message
     * @param buttonTxt
     */
    public void showDialog(String defaultMsg, String title, String message, String buttonTxt) {
        // Built on the host activity, so getActivity must be non-null. handlePasswordChangeSuccess
        // checks isAdded before calling this.
        AlertDialog alertDialog = new AlertDialog.Builder((AppCompatActivity) getActivity()).create();

        alertDialog.setTitle(title);
        // A null message falls back to defaultMsg.
        if (message != null) {
            alertDialog.setMessage(message);
        } else {
            alertDialog.setMessage(defaultMsg);
        }
        // The single button finishes the host activity, whatever the dialog was shown for.
        alertDialog.setButton(buttonTxt,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().finish();
                    }
                });

        alertDialog.show();

    }

    /**
     * Checks run in order: blank old password (skipped when oldPwd is null), new and confirm
     * mismatch, length under 8, then at least one special, uppercase, lowercase and digit
     * character. The first failure shows its toast and returns false. Example: "Abcdefg1" passes
     * the match and length checks but has no special character, so it stops there.
     */
    public boolean isValidPassword(String oldPwd, String newPassword, String confirmPassword) {
        if ((oldPwd != null) && (oldPwd.length() < 1)) {
            Toast.makeText((AppCompatActivity) getActivity(), "Please enter current Password", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The case-insensitive special pattern matches any character that is not a letter a to z,
        // a digit or a space, such as '!' or '_'.
        Pattern specailCharPatten = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Pattern upperCasePatten = Pattern.compile("[A-Z ]");
        Pattern lowerCasePatten = Pattern.compile("[a-z ]");
        Pattern digitCasePatten = Pattern.compile("[0-9 ]");

        // Equality is exact and case-sensitive, and it is checked before any strength rule.
        if (!newPassword.equals(confirmPassword)) {
            Toast.makeText((AppCompatActivity) getActivity(), "password and confirm password does not match", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (newPassword.length() < 8) {
            Toast.makeText((AppCompatActivity) getActivity(), "Password lenght must have alleast 8 character !!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!specailCharPatten.matcher(newPassword).find()) {
            Toast.makeText((AppCompatActivity) getActivity(), "Password must have atleast one specail character !!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!upperCasePatten.matcher(newPassword).find()) {
            Toast.makeText((AppCompatActivity) getActivity(), "Password must have atleast one uppercase character !!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!lowerCasePatten.matcher(newPassword).find()) {
            Toast.makeText((AppCompatActivity) getActivity(), "Password must have atleast one lowercase character !!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!digitCasePatten.matcher(newPassword).find()) {
            Toast.makeText((AppCompatActivity) getActivity(), "Password must have atleast one digit character !!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
