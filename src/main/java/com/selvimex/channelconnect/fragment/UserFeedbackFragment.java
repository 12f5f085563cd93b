/*
 * Collects feedback text and sends it from the action bar's save control. The request starts from
 * a JSON asset and is given the session user's identity and organisation plus the typed comments.
 * FeedbackFormCreateAsyncTask then posts it on the thread pool. A SUCCESS status clears the box
 * and shows a thank-you dialog, while any other answer, including null, goes to the failure
 * dialog.
 */
package com.selvimex.channelconnect.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.brandingmanager.CXBranding;
import com.selvimex.channelconnect.R;
import com.selvimex.channelconnect.activity.ProfileNewActivity;
import com.selvimex.domain.MizeResponse;
import com.selvimex.dywidgets.FeedbackFormCreateAsyncTask;

import models.UserSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserFeedbackFragment
 * Lets the user send feedback on the app: the request of feedback_form_request.json, filled with
 * the user and the typed text, goes to /feedbackForm/create.
 */
public class UserFeedbackFragment extends Fragment {

    /**
     * Both views are assigned in onCreateView and read by sendFeedback, so sending depends on the
     * view having been created first.
     */
    private EditText feedbackEditText;
    private TextView errMsgFeedbackTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.user_feedback_layout, container, false);
        // Sets the screen title through ProfileNewActivity's static title view.
        ProfileNewActivity.text_actionbar_title.setText("Feedback");
        feedbackEditText = (EditText) view.findViewById(R.id.feedbackEditText);
        errMsgFeedbackTextView = (TextView) view.findViewById(R.id.errMsgFeedbackTextView);
        // Without this call onCreateOptionsMenu is never invoked, and the save control would not
        // appear.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sends the feedback; an empty text shows "Required" and sends nothing.
     */
    private void sendFeedback() {
        // The text is trimmed, so input made only of spaces counts as empty.
        String feedback = feedbackEditText.getText().toString().trim();
        // Visibility is set before the check so that a later valid attempt hides an earlier error.
        errMsgFeedbackTextView.setVisibility(feedback.isEmpty() ? View.VISIBLE : View.GONE);
        if (feedback.isEmpty()) {
            return;
        }
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        UserSessionInfo user = CommonUtilities.getInstance().getUserSessionInfo(activity);
        try {
            // The asset supplies the base request, and each put below adds a key or replaces the
            // asset's value for that key.
            JSONObject request = new JSONObject(CommonUtilities.getInstance().getJsonFromLoaddedAssets(activity, "feedback_form_request.json"));
            request.put("type", "Feedback");
            request.put("category", "Feedback");
            request.put("userId", user.getId());
            request.put("loginId", user.getLoginId());
            request.put("userName", user.getName());
            request.put("email", user.getEmail());
            request.put("orgCode", user.getBusinessEntity().getCode());
            request.put("orgType", user.getBusinessEntity().getTypeCode());
            // The user is also the feedback's entity: entityId repeats the user id, entityCode
            // repeats the login id, and entityType is User.
            request.put("entityId", user.getId());
            request.put("entityCode", user.getLoginId());
            request.put("entityType", "User");
            request.put("comments", feedback);
            // The activity is captured as final so the callback can show dialogs on it once the
            // request returns. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
            // instead of queueing behind them on the serial executor.
            new FeedbackFormCreateAsyncTask(activity, request.toString(), new Bundle(), new AsyncTaskListener() {
                @Override
                public void OnTaskStarted() {
                }

                @Override
                public void OnTaskCompleted(MizeResponse mizeResponse) {
                    // Each link in the chain is checked in turn, so a null response or null meta
                    // falls through to the failure branch instead of throwing.
                    if (mizeResponse != null && mizeResponse.getMeta() != null && "SUCCESS".equalsIgnoreCase(mizeResponse.getMeta().getStatus())) {
                        // The text is cleared only on success, so it stays in place for a retry
                        // after a failure.
                        feedbackEditText.setText("");
                        CommonUtilities.getInstance().showDialog(activity, "Success", "Info", "Thank you for your feedback", "Ok");
                    } else {
                        CommonUtilities.getInstance().showFailureDialog(mizeResponse, activity);
                    }
                }

                @Override
                public void OnTaskInProgress(int progress) {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        } catch (JSONException e) {
            // A malformed asset ends the attempt here with only a stack trace, and no dialog is
            // shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The host activity's inflater loads the shared user_menu, which carries both a save item
        // and an apply item.
        getActivity().getMenuInflater().inflate(R.menu.user_menu, menu);
        // Save is an action view, so its taps reach this listener instead of
        // onOptionsItemSelected, and both paths call sendFeedback.
        TextView saveButton = (TextView) menu.findItem(R.id.saveItem).getActionView().findViewById(R.id.btn_save);
        // Tints the save text with the same branding colour used for the back arrow.
        CXBranding.getInstance().setActionBarBackArrowColor((AppCompatActivity) getActivity(), saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        // Only save applies to this screen, so the apply item is hidden.
        menu.findItem(R.id.applyItem).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.saveItem) {
            sendFeedback();
            return true;
        }
        // Returning false leaves all other items, such as home, to the activity or to other
        // fragments.
        return false;
    }
}
