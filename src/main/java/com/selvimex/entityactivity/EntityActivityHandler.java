/*
 * A singleton that turns each call of the activity screens into an EntityActivityTask run on
 * AsyncTaskManager.THREAD_POOL; the task sends the request through ServiceManager off the calling
 * thread and parses the answer into a MizeResponse for the listener. Save and delete post the
 * bundle's "postString" as it is, retrieve sends the id as a parameter, and the list call builds a
 * generic search request as JSON. It also holds one EntityActivityManager, whose request reuses
 * the same task, and answers two feature checks through AccessControlManager.
 */
package com.selvimex.entityactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the entity activity screens to the activity service: saves, retrieves, deletes
 * and lists the activities (e-mails, calls, comments, attachments, assignments) of an entity.
 */
public class EntityActivityHandler {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static EntityActivityHandler instance = new EntityActivityHandler();

    /** Rows of one timeline page. */
    public static final int PAGE_SIZE = 20;

    /**
     * One manager for the handler, shared with every caller through getEntityActivtyManager.
     */
    private final EntityActivityManager entityActivityManager = new EntityActivityManager();

    /** The timeline columns read by EASearchResultFragment, with the record field each comes from. */
    private static final String[][] RESULT_COLUMNS = {{"master_Id", "id"}, {"master_TypeName", "type"},
            {"master_CreatedByName", "createdByName"}, {"master_UpdatedDate", "updatedDate"},
            {"master_Description", "description"}, {"master_SubTypeName", "subType"}, {"master_SubType", "subType"},
            {"master_LatestComments", "comments.comments"}, {"master_LatestAttachmentName", "attachments.name"},
            {"master_Notification_NotificationFrom", "notification.notificationFrom"},
            {"master_ParticipantHotSpots", "participantHotSpots"}, {"master_Participants", "participants"}};

    private EntityActivityHandler() {
    }

    public static EntityActivityHandler getInstance() {
        return instance;
    }

    public EntityActivityManager getEntityActivtyManager() {
        return entityActivityManager;
    }

    /** Saves the activity in the bundle's "postString". */
    public void saveEntityActivity(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
        // A bundle without "postString" gives a null body, which is passed on to the task
        // unchanged.
        new EntityActivityTask(activity, "/entityActivity/save", "POST", null, bundle.getString("postString"), listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** Retrieves one activity by its id. */
    public void retrieveDetailsFromId(AppCompatActivity activity, String id, AsyncTaskListener listener, boolean hideProgress) {
        Map<String, String> params = new HashMap<>();
        // The id travels as a request parameter with no body.
        params.put("id", id);
        new EntityActivityTask(activity, "/entityActivity/retrieve", "GET", params, null, listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** Deletes the activity whose id is in the bundle's "postString". */
    public void deleteEntityActivity(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
        new EntityActivityTask(activity, "/entityActivity/delete", "POST", null, bundle.getString("postString"), listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /**
     * Lists the activities of the entity (by id or code), of the comma separated types in filters
     * when given, whose text contains the search criteria when given; one page (pageNo from 1) of
     * PAGE_SIZE rows, the newest first.
     */
    public void retrieveEntityActivityList(AppCompatActivity activity, String entityId, String entityType, String filters, String searchCriteria,
                                           AsyncTaskListener listener, boolean hideProgress, long pageNo) {
        JsonObject request = new JsonObject();
        request.addProperty("entityName", "entityActivity");
        request.addProperty("pageIndex", pageNo);
        // A pageNo of 0 or less sends pageSize 0, which the five-argument overload relies on;
        // pageNo 2, for example, sends pageIndex 2 and pageSize 20.
        request.addProperty("pageSize", pageNo > 0 ? PAGE_SIZE : 0);
        JsonArray attributes = new JsonArray();
        // The same value is matched against both entityId and entityCode with "or", so the entity
        // is found by either; the remaining criteria join with "and".
        attributes.add(attribute("entityId", entityId, "EQ", "or"));
        attributes.add(attribute("entityCode", entityId, "EQ", "or"));
        attributes.add(attribute("entityType", entityType, "EQ", "and"));
        // filters goes in unchanged as the IN value, for example "Email,Call" as built by
        // EntityActivityTypeFilter.
        attributes.add(attribute("type", filters, "IN", "and"));
        // A criterion with an empty name and CONTAINS carries the free-text search.
        attributes.add(attribute("", searchCriteria, "CONTAINS", "and"));
        request.add("attributes", attributes);
        JsonArray resultAttributes = new JsonArray();
        // Each pair becomes one result attribute, for example
        // {"name":"master_Id","domainPath":"id"}.
        for (String[] column : RESULT_COLUMNS) {
            JsonObject result = new JsonObject();
            result.addProperty("name", column[0]);
            result.addProperty("domainPath", column[1]);
            resultAttributes.add(result);
        }
        JsonObject resultDefn = new JsonObject();
        resultDefn.add("attributes", resultAttributes);
        request.add("resultDefn", resultDefn);
        // The request is serialized with Gson and posted as the body.
        new EntityActivityTask(activity, "/generic/searchResults", "POST", null, new Gson().toJson(request), listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    /** Lists all activities of the entity type with the selected types. */
    public void retrieveEntityActivityList(AppCompatActivity activity, String entityType, String selectedFilters, AsyncTaskListener listener, boolean hideProgress) {
        // Passes a null entity id and null search criteria, which attribute() sends as empty
        // strings, and page 0.
        retrieveEntityActivityList(activity, null, entityType, selectedFilters, null, listener, hideProgress, 0);
    }

    /** Asks for the live video streams (items[0].response holds the stream list as JSON). */
    public void retrieveOnVideoStreamsList(AppCompatActivity activity, Bundle bundle, AsyncTaskListener listener, boolean hideProgress) {
        // A GET with neither parameters nor a body.
        new EntityActivityTask(activity, "/videoStream/list", "GET", null, null, listener, hideProgress)
                .executeOnExecutor(AsyncTaskManager.THREAD_POOL);
    }

    public boolean isEACommentDeleteFnAvailable(Context context) {
        return AccessControlManager.getInstance().isFeatureIncluded(context, "ACTIVITY_COMMENT_DELETE");
    }

    public boolean isEAAttachmentDeleteFnAvailable(Context context) {
        return AccessControlManager.getInstance().isFeatureIncluded(context, "ACTIVITY_ATTACHMENT_DELETE");
    }

    /**
     * Builds one search criterion; a null value is sent as "" so every criterion carries a value
     * property.
     */
    private static JsonObject attribute(String name, String value, String condition, String criteriaCondition) {
        JsonObject attribute = new JsonObject();
        attribute.addProperty("name", name);
        attribute.addProperty("value", value != null ? value : "");
        attribute.addProperty("condition", condition);
        attribute.addProperty("criteriaCondition", criteriaCondition);
        return attribute;
    }

    /** Sends one request of the activity service and parses its answer. */
    static class EntityActivityTask extends AsyncTaskManager {
        private final String url;
        private final String method;
        private final Map<String, String> params;
        private final String postString;

        EntityActivityTask(AppCompatActivity activity, String url, String method, Map<String, String> params, String postString,
                           AsyncTaskListener listener, boolean hideProgress) {
            // The bundle is null here; this task reads its request from its own fields.
            super(activity, null, listener, hideProgress);
            this.url = url;
            this.method = method;
            this.params = params;
            this.postString = postString;
        }

        @Override
        protected MizeResponse doInBackground(Void... voids) {
            try {
                // Blocks on the network call inside doInBackground, so it runs on the executor's
                // thread.
                MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(url, method, params, postString);
                return new JSONParser<MizeResponse>().covertJsonToDomain(networkResponse.getData());
            } catch (Exception e) {
                Log.e("EntityActivityHandler", "" + e.getMessage());
            }
            return null;
        }
    }
}
