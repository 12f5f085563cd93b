package com.selvimex.entityactivity.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.entityactivity.EntityActivityHandler;

/**
 * Shared form of the call, comment, text, print and view screens of EntityActivity: with an
 * "activityTypeId" argument it retrieves that activity and shows it, otherwise it offers the
 * fields of a new activity of its type and saves it for the entity in the arguments.
 */
public abstract class EAActivityFormFragment extends Fragment {

    protected LinearLayout form;
    protected Bundle extras;

    /** The activity type saved (Call, Comments, Text). */
    protected abstract String getActivityType();

    /** Adds the input fields of a new activity. */
    protected void buildForm(LinearLayout form) {
    }

    /** Copies the fields into the activity; returns the message to show when one is wrong. */
    protected String fillActivity(EntityActivity entityActivity) {
        return null;
    }

    /** Shows a retrieved activity. */
    protected abstract void showActivity(EntityActivity entityActivity);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        extras = getArguments() != null ? getArguments() : new Bundle();
        ScrollView scrollView = new ScrollView(getActivity());
        form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(24, 24, 24, 24);
        scrollView.addView(form);
        String activityId = extras.getString("activityTypeId");
        if (activityId != null && !activityId.isEmpty()) {
            retrieveActivity(activityId);
        } else {
            buildForm(form);
            Button save = new Button(getActivity());
            save.setId(com.selvimex.androidutils.R.id.btn_save);
            save.setText("Save");
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveActivity();
                }
            });
            form.addView(save);
        }
        return scrollView;
    }

    protected EditText addField(LinearLayout form, String hint) {
        EditText editText = new EditText(getActivity());
        editText.setHint(hint);
        form.addView(editText);
        return editText;
    }

    protected void addText(String label, String value) {
        if (value == null || value.isEmpty())
            return;
        TextView textView = new TextView(getActivity());
        textView.setText(label + ": " + value);
        textView.setPadding(0, 8, 0, 8);
        form.addView(textView);
    }

    private void retrieveActivity(String activityId) {
        EntityActivityHandler.getInstance().retrieveDetailsFromId((AppCompatActivity) getActivity(), activityId, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())
                        && response.getItems() != null && response.getItems().size() > 0) {
                    EntityActivity entityActivity = new Gson().fromJson(new Gson().toJson(response.getItems().get(0)), EntityActivity.class);
                    addText("Type", entityActivity.getType());
                    showActivity(entityActivity);
                } else if (response != null && response.getMeta() != null) {
                    com.selvimex.entityactivity.activity.EntityActivity.getInstance().handleFailureData(response.getMeta());
                }
            }
        }, false);
    }

    private void saveActivity() {
        EntityActivity entityActivity = new EntityActivity();
        entityActivity.setEntityType(extras.getString("entityType", extras.getString("searchEntityType")));
        entityActivity.setEntityCode(extras.getString("entityCode"));
        entityActivity.setEntityStatus(extras.getString("entityStatus"));
        try {
            entityActivity.setEntityId(Long.parseLong(extras.getString("entityId")));
        } catch (NumberFormatException e) {
            entityActivity.setEntityId(null);
        }
        entityActivity.setType(getActivityType());
        String error = fillActivity(entityActivity);
        if (error != null) {
            CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, "Info", error, "Ok");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("postString", new Gson().toJson(entityActivity));
        EntityActivityHandler.getInstance().saveEntityActivity((AppCompatActivity) getActivity(), bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                if (response != null && response.getItems() != null && response.getMeta() != null
                        && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())) {
                    com.selvimex.entityactivity.activity.EntityActivity.getInstance().onBackPressed();
                } else if (response != null && response.getMeta() != null) {
                    com.selvimex.entityactivity.activity.EntityActivity.getInstance().handleFailureData(response.getMeta());
                }
            }
        }, false);
    }
}
