/*
 * Performs actions on a part's related records through one shared instance. deleteRecord posts the
 * id to a caller-given URL on the MizeAsyncTask thread pool. On a SUCCESS status it shows a dialog
 * whose OK closes the activity; otherwise it shows the server's first message. Both substitute
 * openers set the static PartInfoConstants.IS_NEW_MODE and then start
 * PartRltdPartSubstNewActivity. They differ in how the substitute travels: editing uses the
 * PartRelatedPartsubstDetails holder, copying sends JSON in the COPY extra.
 */
package com.selvimex.partinformation.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.CommonUtilities;
import com.selvimex.common.GenericPostDataAsyncTaskPost;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.part.PartSubstitute;
import com.selvimex.partinformation.activity.PartRltdPartSubstNewActivity;
import com.selvimex.partscatalog.R;
import com.selvimex.web.MizeAsyncTask;

/**
 * Actions on a part's related items: delete one, open a substitute for editing or as a copy.
 */
public class PartActionHandler {

    private static PartActionHandler instance = new PartActionHandler();

    public static PartActionHandler getInstance() {
        return instance;
    }

    /**
     * Deletes the item with this id at serviceUrl; on success the screen showing it closes, else
     * the server's message is shown.
     */
    public void deleteRecord(String id, final AppCompatActivity activity, String serviceUrl) {
        Bundle args = new Bundle();
        args.putString("URL", serviceUrl);
        // Gson quotes and escapes the id, so id 42-A gives {"id":"42-A"} and a null id gives
        // {"id":null}.
        args.putString("postString", "{\"id\":" + new Gson().toJson(id) + "}");
        new GenericPostDataAsyncTaskPost(activity, args, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse response) {
                // The status check ignores case, so "success" and "SUCCESS" both count. Any other
                // status, or no response or meta, falls to the failure branch.
                if (response != null && response.getMeta() != null && "SUCCESS".equalsIgnoreCase(response.getMeta().getStatus())) {
                    new AlertDialog.Builder(activity).setMessage(R.string.MSG_DELETED_SUCCESS)
                            .setPositiveButton(R.string.MSG_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog is not cancelable, so after a delete the activity
                                    // closes only through this button.
                                    activity.finish();
                                }
                            }).setCancelable(false).show();
                } else {
                    // Only the first app message is shown; when there are none, the no-results
                    // string is used as the message.
                    String message = response != null && response.getMeta() != null && response.getMeta().getAppMessages() != null
                            && !response.getMeta().getAppMessages().isEmpty()
                            ? response.getMeta().getAppMessages().get(0).getShortDesc() : activity.getString(R.string.STRING_NO_RESULTS_FOUND);
                    CommonUtilities.getInstance().showDialog(activity, null, activity.getString(R.string.MSG_INFO), message, activity.getString(R.string.MSG_OK));
                }
            }
        }).executeOnExecutor(MizeAsyncTask.THREAD_POOL);
    }

    /** Opens the substitute in its editor (mode as the editor takes it: 1 edit). */
    public void openPartSubstituteInEditMode(AppCompatActivity activity, PartSubstitute partSubstitute, int mode) {
        PartRelatedPartsubstDetails.getInstance().setPartSubstitute(partSubstitute);
        // Set to false before starting because the flag is static and may still be true from an
        // earlier copy.
        PartInfoConstants.IS_NEW_MODE = false;
        Intent intent = new Intent(activity, PartRltdPartSubstNewActivity.class);
        intent.putExtra("MODE", mode);
        activity.startActivity(intent);
    }

    /** Opens a copy of the substitute (without its id) in the editor as a new substitute. */
    public void openPartSubstituteInCopyMode(AppCompatActivity activity, PartSubstitute partSubstitute) {
        // The JSON round-trip gives a separate object, so clearing the id below leaves the listed
        // substitute unchanged.
        PartSubstitute copy = new Gson().fromJson(new Gson().toJson(partSubstitute), PartSubstitute.class);
        // The copy carries no id of the source record; IS_NEW_MODE below marks it as new for the
        // editor.
        copy.setId(null);
        PartInfoConstants.IS_NEW_MODE = true;
        activity.startActivity(new Intent(activity, PartRltdPartSubstNewActivity.class).putExtra("COPY", new Gson().toJson(copy)));
    }
}
