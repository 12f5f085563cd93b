package com.selvimex.pdi.web;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selvimex.domain.inspection.InspectionForm;
import com.selvimex.pdimanager.PdiFactory;
import com.selvimex.web.MizeAsyncTask;

/**
 * Saves an inspection form during a sync (POST /inspectionForm/save through the PDI manager) and
 * broadcasts com.selvimex.pdi.save_sync_form_definition_return_intent with the success flag; the
 * whole answer ({"meta":..,"items":[form]}) is left in the static mResponse.
 */
public class SaveFormDefinitionAsyncTaskPost extends MizeAsyncTask implements PdiConstants {

    /** The answer of the last save, read (and cleared) by the sync receiver. */
    public static String mResponse;

    private String inspectionForm;
    private String type;

    public SaveFormDefinitionAsyncTaskPost(Context context, String inspectionForm, String type) {
        sListener = context;
        this.inspectionForm = inspectionForm;
        this.type = type;
        mResponse = null;
    }

    /**
     * A save from the question pages (actionPerformed 0 save, 1 submit): the answer goes out with
     * com.selvimex.pdi.save_form_definition_return_intent instead.
     */
    public SaveFormDefinitionAsyncTaskPost(Context context, String inspectionForm, int actionPerformed) {
        this(context, inspectionForm, null);
    }

    @Override
    protected Void doInBackground() {
        try {
            mizeDomain = PdiFactory.getMZPDIManager().postInspectionForm(inspectionForm);
            if (mizeDomain != null)
                mReturnString = gson.toJson(mizeDomain);
            checkForSuccess();
        } catch (Exception e) {
            Log.e("SaveFormDefinition", "" + e.getMessage());
        }
        return null;
    }

    @Override
    public void onPostExecute() {
        mResponse = mReturnString;
        if (type == null) {
            sCompletedIntent = new Intent("com.selvimex.pdi.save_form_definition_return_intent");
            sCompletedIntent.putExtra("com.selvimex.pdi.save_form_definition_success_value", mSuccess);
            sCompletedIntent.putExtra("com.selvimex.pdi.save_form_definition_return_object", mReturnString);
            return;
        }
        sCompletedIntent = new Intent("com.selvimex.pdi.save_sync_form_definition_return_intent");
        sCompletedIntent.putExtra("com.selvimex.pdi.save_sync_form_definition_success_value", mSuccess);
    }
}
