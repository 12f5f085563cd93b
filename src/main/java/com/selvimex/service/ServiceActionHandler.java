/*
 * Saves service entities as offline documents through CouchbaseHandler and maintains their
 * SyncReady flag. saveOrUpdateRecord runs only when the USE_COUCHDB feature and the block's
 * offline setting both allow it. It then updates the stored document for the id or creates a new
 * one. A record without an id gets a timestamp id, which is also written into its JSON. Each
 * document is a map of id, entityData, entityMeta, isNewForm and SyncReady, and updates copy the
 * unchanged keys from the stored document. checkCompleteNDisplay reads SyncReady to toggle two
 * offline menu items when there is no internet.
 */
package com.selvimex.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.couchbase.lite.Document;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.couchbase.CouchbaseHandler;
import com.selvimex.domain.serviceentity.ServiceEntity;
import com.selvimex.privileges.cc_privileges.AccessControlManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceActionHandler {

    // singleton instance
    private static ServiceActionHandler ourInstance = new ServiceActionHandler();
    /**
     * Eagerly created singleton, and the only way to get an instance, since the constructor is
     * private.
     */
    public static ServiceActionHandler getInstance() {
        return ourInstance;
    }

    private ServiceActionHandler() {

    }

    public void saveOrUpdateRecord(Context context, String entityId, String sbName, String data){

        // If either gate fails, nothing is saved and a network message dialog is shown. The
        // context is cast to AppCompatActivity there, so callers must pass an activity.
        if ((AccessControlManager.getInstance().isFeatureIncluded(context, "USE_COUCHDB")) && CouchbaseHandler.getInstance().isOfflineEnableForSB(context, sbName)) {

            if (entityId != null && !entityId.isEmpty()) {

                // A null document list is treated as nothing stored for this block, so a new
                // record is created without looking up the id.
                if(getSOOfflineDocuments(sbName) != null){

                    Document document = CouchbaseHandler.getInstance().getDocumentIfExist(entityId, sbName);
                    if(document != null)
                        UpdateRecord(context, document, data);
                    else
                        createNewOfflineRecord(context, sbName, entityId, data);
                } else {
                    createNewOfflineRecord(context, sbName, entityId, data);
                }
            } else {
                // A null or empty id always leads to creation, which generates the id.
                createNewOfflineRecord(context,sbName, entityId, data);
            }
        }else{
            CommonUtilities.getInstance().showDialog((AppCompatActivity) context, null, context.getString(R.string.info), context.getString(R.string.Label_netWorkMsg), context.getString(R.string.ok));
        }
    }

    private void createNewOfflineRecord(Context context, String sbName, String entityId, String data) {

        if(entityId == null || entityId.isEmpty()) {
            // The id becomes the decimal string of the current millisecond clock.
            entityId = String.valueOf(System.currentTimeMillis());
            // data must parse as a ServiceEntity. The code is set and the entity is re-serialized
            // so the stored JSON carries the same id as the document.
            ServiceEntity entity = new Gson().fromJson(data, ServiceEntity.class);
            entity.setEntityCode(entityId);
            data = new Gson().toJson(entity);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("id", entityId);
        map.put("entityData", data);
        map.put("entityMeta", "");
        // New documents start as new forms that are not ready to sync, with empty metadata.
        map.put("isNewForm", true);
        map.put("SyncReady", false);

        CouchbaseHandler.getInstance().createOfflineDocument(context, sbName, map);
        Toast.makeText(context, "Saved to Downloads Successful", Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers a single option, so the caller's listener receives index 0 when it is picked.
     * Dismissing the dialog by back or an outside touch never calls the listener.
     */
    public void showOptionsDialog(Context context, DialogInterface.OnClickListener clickListener) {
        String[] options = new String[1];
        options[0] = "Download for Offline";

        final DialogInterface.OnClickListener uiListener = clickListener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Pick an Action")
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        uiListener.onClick(dialog,which);

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);

        alertDialog.show();
    }

    private void UpdateRecord(Context context, Document document, String data) {

        Map<String, Object> map = new HashMap<>();
        // Only entityData is replaced; the other four keys are read from the stored document so
        // the saved map keeps them unchanged.
        map.put("id", document.getProperty("id"));
        map.put("entityData", data);
        map.put("entityMeta", document.getProperty("entityMeta"));
        map.put("isNewForm", document.getProperty("isNewForm"));
        map.put("SyncReady", document.getProperty("SyncReady"));

        CouchbaseHandler.getInstance().updateDocument(document, map);
        Toast.makeText(context, "Saved to Downloads Successful", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns whatever CouchbaseHandler returns, including null, which saveOrUpdateRecord checks
     * for.
     */
    private List<Document> getSOOfflineDocuments(String sbName){

        return CouchbaseHandler.getInstance().getSBDocuments(sbName);
    }

    public boolean isSBOfflineEnabled(AppCompatActivity context, String sbName) {

        return CouchbaseHandler.getInstance().isOfflineEnableForSB(context, sbName);
    }

    /**
     * The menu must contain both offline items. Online, or offline with no entity code, both are
     * hidden. Offline with a document whose SyncReady is true, "incomplete" is shown; with
     * SyncReady false or no document, "completed" is shown.
     */
    public void checkCompleteNDisplay(Context context, ServiceEntity serviceEntity, Menu menu, String sbName) {
        MenuItem incomplete = menu.findItem(R.id.menu_offline_incomplete);
        MenuItem completed = menu.findItem(R.id.menu_offline_completed);
        if(!ConnectionManager.getInstance().isInternetAvailable(context)) {
            if (serviceEntity != null && serviceEntity.getEntityCode() != null) {
                Document document = CouchbaseHandler.getInstance().getDocumentIfExist(serviceEntity.getEntityCode(), sbName);
                // The property is cast to Boolean and unboxed, so a found document must store
                // SyncReady as a boolean.
                if (document != null && (Boolean) document.getProperty("SyncReady")) {
                    incomplete.setVisible(true);
                    completed.setVisible(false);
                }else{
                    completed.setVisible(true);
                    incomplete.setVisible(false);
                }
            } else {
                incomplete.setVisible(false);
                completed.setVisible(false);
            }
        }else {
            incomplete.setVisible(false);
            completed.setVisible(false);
        }
    }

    /**
     * Returns true only when the id is non-empty and its document exists and is rewritten. A null
     * or empty id, or a missing document, returns false with no change.
     */
    public boolean UpdateRecordSyncReady(String entityID, String sbName, boolean SyncReady) {

        if(entityID != null && !entityID.isEmpty()) {

            Document document = CouchbaseHandler.getInstance().getDocumentIfExist(entityID, sbName);
            if (document != null) {

                Map<String, Object> map = new HashMap<>();
                // Every key except SyncReady is copied from the stored document, so only the flag
                // changes.
                map.put("id", document.getProperty("id"));
                map.put("entityData", document.getProperty("entityData"));
                map.put("entityMeta", document.getProperty("entityMeta"));
                map.put("isNewForm", document.getProperty("isNewForm"));
                map.put("SyncReady", SyncReady);

                CouchbaseHandler.getInstance().updateDocument(document, map);
                return true;
            }
        }
        return false;
    }
}
