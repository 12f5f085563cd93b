/*
 * Runs the login screen. doLogin checks the two fields and posts the credentials in the
 * background, and onLoginResponse handles the answer. On success it stores the session record and
 * values read from it as preferences, loads the local data, updates the navigation menu and moves
 * to the home page. On failure the error text shows the server's first message or a generic one.
 */
package com.selvimex.cxcloud.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.bluestar.R;
import com.selvimex.cache.CacheHandler;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen of the main screen: user id and password go to POST /user/login; on success the
 * session is kept (USER_PREF LOGGEDIN and USER_SESSION_INFO) and home is shown, otherwise the
 * server's message.
 */
public class CXCloudLoginFragment extends Fragment {

    /**
     * Set in onCreateView and read by doLogin and onLoginResponse.
     */
    private EditText userIdEditText;
    private EditText passwordEditText;
    /**
     * Hidden before each request and shown by showError.
     */
    private TextView errorTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cxcloud_login, container, false);
        userIdEditText = (EditText) view.findViewById(R.id.et_login_user_id);
        passwordEditText = (EditText) view.findViewById(R.id.et_login_password);
        errorTextView = (TextView) view.findViewById(R.id.txt_login_error);
        Button loginButton = (Button) view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host activity's title each time the page returns to the front.
        ChannelConnectActivity.getInstance().setTitle(getString(R.string.app_name));
    }

    private void doLogin() {
        // The user id is trimmed, but the password is sent as typed, so spaces in it count.
        String userId = userIdEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();
        // If either field is empty, the method stops here and sends no request.
        if (userId.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_required));
            return;
        }
        errorTextView.setVisibility(View.GONE);
        JSONObject credentials = new JSONObject();
        // The request body is a JSON object with loginId and password; a JSONException is only
        // printed, and the body is still sent.
        try {
            credentials.put("loginId", userId);
            credentials.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/user/login");
        bundle.putString("postString", credentials.toString());
        // Runs on the thread pool executor instead of AsyncTask's default serial one, so it does
        // not wait behind other tasks; only the completion callback does any work.
        new GenericPostDataAsyncTaskPost((AppCompatActivity) getActivity(), bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse mizeResponse) {
                onLoginResponse(mizeResponse);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onLoginResponse(MizeResponse mizeResponse) {
        // The answer can arrive after the fragment has left its activity; in that case nothing is
        // done, since getActivity and getString need an attached fragment.
        if (!isAdded()) {
            return;
        }
        // Success means a status of SUCCESS in any letter case; a null response, meta or status
        // counts as failure.
        if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getStatus() != null
                && mizeResponse.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
            // Without items no session record is stored, yet the steps after this block still mark
            // the user logged in.
            if (mizeResponse.getItems() != null && !mizeResponse.getItems().isEmpty()) {
                // The first item is serialized back to JSON and stored; getUserSessionInfo then
                // reads that stored record back as a UserSessionInfo.
                CommonUtilities.getInstance().savePreference(getActivity(), "USER_SESSION_INFO",
                        new Gson().toJson(mizeResponse.getItems().get(0)));
                UserSessionInfo sessionInfo = CommonUtilities.getInstance().getUserSessionInfo(getActivity());
                // the user's id, read by the profile screen for its user fetch
                CommonUtilities.getInstance().savePreference(getActivity(), "ID", sessionInfo.getId());
                if (sessionInfo != null && sessionInfo.getTenant() != null) {
                    // The tenant id is stored as text via String.valueOf.
                    CommonUtilities.getInstance().savePreference(getActivity(), "TENANT_ID", String.valueOf(sessionInfo.getTenant().getId()));
                }
                // the user's language, under which the localized texts and catalogs are kept and
                // read, as the profile screen keeps the chosen one
                if (sessionInfo != null && sessionInfo.getTransientLocale() != null) {
                    CommonUtilities.getInstance().savePreference(getActivity(), "LANG_CODE", sessionInfo.getTransientLocale().getLanguageCode());
                    CommonUtilities.getInstance().savePreference(getActivity(), "COUNTRY_CODE", sessionInfo.getTransientLocale().getCountryCode());
                }
            }
            // Stored trimmed, the same way doLogin sent it.
            CommonUtilities.getInstance().savePreference(getActivity(), "LOGIN_ID", userIdEditText.getText().toString().trim());
            CommonUtilities.getInstance().savePreference(getActivity(), "LOGGEDIN", true);
            // the user's locales (offered by the profile screen), labels, messages and catalogs
            CacheHandler.getInstance().initializeLocalData(getActivity());
            ChannelConnectActivity activity = ChannelConnectActivity.getInstance();
            // The two menu calls run on the activity singleton before moveToFragment shows the
            // home page.
            NavigationMenuHelper.getInstance().handleLogoutBehaviour();
            activity.showOrHideRightNavMenu();
            activity.moveToFragment(activity.getHomeFragment());
        } else {
            // The message is the short description of the server's first app message, or else the
            // login_failed string, for example when no response came back at all.
            String message = null;
            if (mizeResponse != null && mizeResponse.getMeta() != null && mizeResponse.getMeta().getAppMessages() != null
                    && !mizeResponse.getMeta().getAppMessages().isEmpty()) {
                message = mizeResponse.getMeta().getAppMessages().get(0).getShortDesc();
            }
            showError(message != null ? message : getString(R.string.login_failed));
        }
    }

    /**
     * Sets the text and makes the error visible; doLogin hides it again before the next request.
     */
    private void showError(String message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }
}
