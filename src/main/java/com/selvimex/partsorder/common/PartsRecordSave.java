package com.selvimex.partsorder.common;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.Utils;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.dywidgets.MZBaseDyActivity;
import com.selvimex.offlinedataapi.OfflineDataConstants;
import com.selvimex.offlinedataapi.OfflineDataHelper;

import org.json.JSONObject;

import models.InboxCardObject;

/**
 * Save and submit of a parts order or return screen, as the other record screens do: the record
 * is posted to the save service its inbox definition names (formSaveServiceURL); the saved record
 * the server answers is shown again, headed by its code and status, and kept as a recent one;
 * the server's messages are shown, and on a refusal its field messages are kept on the fields.
 */
public final class PartsRecordSave {

    private PartsRecordSave() {
    }

    /** Heads the screen with the record's code and status and records a saved record among the recents. */
    public static void show(MZBaseDyActivity screen) {
        JSONObject record = parse(screen.domObjJSonString);
        if (record.optString("code").length() > 0)
            screen.setRecordId(record.optString("code"));
        if (record.optString("status").length() > 0)
            screen.setRecordStatus(record.optString("status"));
        if (record.has("id"))
            new OfflineDataHelper().saveOrUpdateToRecents(screen, record.optString("id"), screen.SB_NAME,
                    OfflineDataConstants.ACTION_ENUM.ACTION_VIEW.getActionCode(), screen.domObjJSonString, record.optString("createdDate"), null);
    }

    /** Posts the record; a submit posts it with the status Submitted. */
    public static void save(final MZBaseDyActivity screen, boolean submit) {
        JSONObject record = parse(screen.domObjJSonString);
        try {
            if (submit)
                record.put("status", "Submitted");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle args = new Bundle();
        args.putString("URL", saveURL(screen));
        args.putString("postString", record.toString());
        new GenericPostDataAsyncTaskPost(screen, args, new AsyncTaskListener() {
            public void OnTaskStarted() {
            }

            public void OnTaskInProgress(int progress) {
            }

            public void OnTaskCompleted(MizeResponse response) {
                if (response == null || response.getMeta() == null)
                    return;
                String messages = "";
                if (response.getMeta().getAppMessages() != null)
                    for (Object message : response.getMeta().getAppMessages())
                        messages = messages + ((AppMessage) message).getShortDesc() + "\n";
                if ("SUCCESS".equalsIgnoreCase(response.getMeta().getStatus()) && response.getItems() != null) {
                    screen.setErrorMsgMap(null);
                    screen.domObjJSonString = new Gson().toJson(response.getItems().get(0));
                    show(screen);
                    screen.updateAndReloadUI(screen.domObjJSonString, null, 0);
                    CommonUtilities.getInstance().showDialog(screen, "", "", messages, "OK");
                } else {
                    screen.setErrorMsgMap(screen.createErrorMsgMap(response.getMeta().getAppMessages()));
                    CommonUtilities.getInstance().showDialog(screen, "", "Failed to Save", messages, "OK");
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The save service of the screen's inbox definition (stored for its SB name). */
    private static String saveURL(MZBaseDyActivity screen) {
        String inbox = new OfflineDataHelper().getEntityFromDB(screen, Utils.getInstance().getMetaStorageName(screen, screen.SB_NAME) + "_INBOX_JSON");
        return new Gson().fromJson(inbox, InboxCardObject.class).getCardDisplayFormat()[0].getFormSaveServiceURL();
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
