/*
 * Fetches one page of notifications in two asynchronous steps. The public getNotificationsList
 * saves the page, size, activity and listener in fields and asks Attributes for the view's column
 * definitions. onAttributesTaskCompleted then unpacks the first saved-search item's result
 * definition and calls the private overload. That overload builds a JSON query and passes it to
 * NotificationsRetrieveTask with the saved listener. A non-SUCCESS status shows the server's
 * messages in a dialog instead.
 */
package com.selvimex.pushnotification.notificationsretrieve;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.attributes.Attributes;
import com.attributes.AttributesListener;
import com.google.gson.Gson;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.savedsearchdetail.SavedSearchDetailItem;
import com.selvimex.pushnotification.PushNotificationConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsList implements AttributesListener, PushNotificationConstants{

    /**
     * Set by the public call and read later from the attributes callback, so a second call before
     * that callback arrives replaces the first call's paging, activity and listener.
     */
    int pageIndex, pageSize;
    AppCompatActivity activity;
    NotificationsRetrieveTaskListener notificationsRetrieveTaskListener;

    public void getNotificationsList(AppCompatActivity activity, Bundle viewBundle, int pageIndex, int pageSize,
                                     NotificationsRetrieveTaskListener notificationsRetrieveTaskListener){

        this.activity = activity;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.notificationsRetrieveTaskListener  = notificationsRetrieveTaskListener;
        //Get Attributes
        Attributes getAttributes = new Attributes(this);
        getAttributes.getAttributes(activity, viewBundle);
    }

    /**
     * Get the notifications from the server
     * @param attributes result columns to request
     */
    private void getNotificationsList(NotificationAttributes[] attributes){

        // Builds a request like
        // {"entityName":"NotificationWQ","pageIndex":2,"pageSize":10,"attributes":[one
        // filter],"resultDefn":{"attributes":[columns]}}. The top-level attributes key holds the
        // filter, while the columns go under resultDefn.
        String requestString = null;
        try{
            JSONObject jsonObject = new JSONObject();
            JSONArray filters = new JSONArray();
            //creating filter object
            JSONObject filter = new JSONObject();
            filter.put("value","");
            filter.put("condition","CONTAINS");
            filters.put(filter);

            JSONObject resultDefn = new JSONObject();
            JSONArray array = new JSONArray();
            if (attributes != null) {
                // A JSONException on one column stops the loop but keeps the columns already
                // added, and the request is still sent.
                try{
                    for (int i = 0; i < attributes.length; i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("name", attributes[i].getName());
                        obj.put("type", attributes[i].getType());
                        obj.put("label", attributes[i].getLabel());
                        obj.put("hidden", attributes[i].getHidden());
                        obj.put("alignment", attributes[i].getAlignment());
                        obj.put("labelCode", attributes[i].getLabelCode());
                        obj.put("displayType", attributes[i].getDisplayType());
                        array.put(obj);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            resultDefn.put("attributes", array);
            jsonObject.put("entityName", "NotificationWQ");
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("attributes", filters);
            jsonObject.put("resultDefn", resultDefn);
            requestString = jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        // If building the JSON threw, requestString is still null here, and the task is started
        // with null under NOTIFICATION_LIST.
        Bundle bundle = new Bundle();
        bundle.putString(NOTIFICATION_LIST, requestString);
        NotificationsRetrieveTask notificationsRetrieveTask  = new NotificationsRetrieveTask(notificationsRetrieveTaskListener);
        notificationsRetrieveTask.getNotifications(activity, bundle);
    }

    @Override
    public void onAttributesTaskStarted() {

    }

    @Override
    public void onAttributesTaskCompleted(MizeResponse _object) {
        try {
                // When the response, its meta or its status is missing, or no usable result
                // definition is found, nothing further happens and the retrieve listener is never
                // called.
                if(_object!=null) {
                    if (_object.getMeta() != null &&  _object.getMeta().getStatus()!=null ){
                        if (_object.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                            if(_object.getItems()!=null){
                                // Items are serialized back to JSON and re-read so the untyped
                                // items become SavedSearchDetailItem objects.
                                String searchResult = new Gson().toJson(_object.getItems());
                                if (searchResult != null) {
                                    SavedSearchDetailItem[] itemArray = new Gson().fromJson(searchResult, SavedSearchDetailItem[].class);
                                    if (itemArray != null && itemArray.length > 0) {
                                        // Only the first item is used; its result definition is
                                        // itself a JSON string, parsed a second time below.
                                        String attributes_result = itemArray[0].getResultDefn();
                                        if (attributes_result != null) {
                                            NotificationResultDefn resultDefn = new Gson().fromJson(attributes_result, NotificationResultDefn.class);
                                            if(resultDefn!=null && resultDefn.getAttributes()!=null){
                                                getNotificationsList(resultDefn.getAttributes());
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            handleServiceFailure(_object.getMeta());
                        }
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins each message's short description with a trailing newline, so messages "A" and "B" give
     * "A\nB\n", shown under the title Info. With no messages, no dialog appears.
     */
    private void handleServiceFailure(ResponseMeta meta){
        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size()>0) {
            String s = "";
            for (int i = 0; i<meta.getAppMessages().size();i++ ) {
                s = s+meta.getAppMessages().get(i).getShortDesc()+"\n";
            }
            CommonUtilities.getInstance().showDialog(activity, null, "Info", s, "Ok");
        }
    }
}
