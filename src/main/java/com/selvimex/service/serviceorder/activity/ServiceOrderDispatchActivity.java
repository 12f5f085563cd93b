/*
 * Screen for dispatching a service order. It takes its screen name and mode from the intent before
 * the base edit screen is created. Save appears in the menu only outside view mode, and it posts
 * the document JSON to /entityActivity/save in the background. On success, the first item of the
 * answer is read as an EntityActivity, its schedule and status go back to the caller as the
 * activity result, and the screen closes. On failure, the server's messages are stored as the
 * error map and shown in a dialog.
 */
package com.selvimex.service.serviceorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.selvimex.Constants;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.common.EntityActivity;
import com.selvimex.domain.common.EntitySchedule;
import com.selvimex.dywidgets.MZActivity_Edit_SO;
import com.selvimex.service.R;

/**
 * Dispatch / assignment of a service order (so_dispatch_meta.json on an EntityActivity holding the
 * schedule). Save posts the activity to /entityActivity/save and hands the saved schedule and its
 * status back to ServiceOrder_template_so (request 11133: extras "schedules", "entityStatus").
 */
public class ServiceOrderDispatchActivity extends MZActivity_Edit_SO {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An sb_name extra takes precedence, with SO_DISPATCH as the fallback.
        SB_NAME = getIntent().getStringExtra("sb_name") != null ? getIntent().getStringExtra("sb_name") : "SO_DISPATCH";
        // Both fields are set before super.onCreate so they already hold these values while the
        // base onCreate runs. With no MODE extra, the screen opens in new mode.
        MODE = getIntent().getIntExtra("MODE", Constants.NEW_MODE_CONSTATNT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_time_menu, menu);
        menu.findItem(R.id.mode_new).setVisible(false);
        menu.findItem(R.id.mode_copy).setVisible(false);
        menu.findItem(R.id.mode_delete).setVisible(false);
        // Save is hidden in view mode, so a read-only dispatch cannot be posted from the menu.
        menu.findItem(R.id.mode_save).setVisible(MODE != Constants.VIEW_MODE_CONSTATNT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.mode_save) {
            saveDispatch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveDispatch() {
        Bundle bundle = new Bundle();
        bundle.putString("URL", "/entityActivity/save");
        // The body is the base class's document JSON as it stands when save is tapped.
        bundle.putString("postString", domObjJSonString);
        new GenericPostDataAsyncTaskPost(this, bundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // A null answer or one without meta is dropped silently: no result is set, no
                // dialog appears and the screen stays open.
                if (response == null || response.getMeta() == null)
                    return;
                // Success also needs at least one item. A SUCCESS answer with an empty items list
                // goes to the error branch, and if appMessages is null the dialog shows an empty
                // message.
                if ("SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()) && response.getItems() != null && response.getItems().size() > 0) {
                    // Turning the item back into JSON and parsing it as EntityActivity converts
                    // whatever type the generic list holds into the domain class.
                    EntityActivity saved = getGson().fromJson(getGson().toJson(response.getItems().get(0)), EntityActivity.class);
                    EntitySchedule schedule = saved.getEntitySchedule();
                    // The status falls back to the SO_STATUS extra when the saved schedule or its
                    // status is missing. For example, a null schedule gives the intent's
                    // SO_STATUS, which may itself be null.
                    String status = schedule != null && schedule.getEntityStatus() != null ? schedule.getEntityStatus() : getIntent().getStringExtra("SO_STATUS");
                    Intent data = new Intent();
                    // If schedule is null, Gson writes the text "null" into the schedules extra.
                    data.putExtra("schedules", getGson().toJson(schedule));
                    data.putExtra("entityStatus", status);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    setErrorMsgMap(createErrorMsgMap(response.getMeta().getAppMessages()));
                    String msg = "";
                    if (response.getMeta().getAppMessages() != null) {
                        for (int i = 0; i < response.getMeta().getAppMessages().size(); i++) {
                            // Each short description ends with a newline, so two messages A and B
                            // give "A\nB\n".
                            msg = msg + response.getMeta().getAppMessages().get(i).getShortDesc() + "\n";
                        }
                    }
                    CommonUtilities.getInstance().showDialog(ServiceOrderDispatchActivity.this, "", "Failed to Save", msg, "OK");
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
