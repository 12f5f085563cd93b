package com.selvimex.channelconnect.fragment;

import android.content.Context;
import android.content.IntentSender;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.Constants;
import com.selvimex.SmartBloxManager;
import com.selvimex.androidutils.Utils;
import com.selvimex.androidutils.localization.LocalizationHelper;
import com.selvimex.androidutils.networkconnection.ConnectionManager;
import com.selvimex.channelconnect.activity.ChannelConnectActivity;
import com.selvimex.channelconnect.activity.NavigationMenuHelper;
import com.selvimex.channelconnect.common.OnTechJobMenuClickLisetner;
import com.selvimex.domain.MizeResponse;
import com.selvimex.domain.ResponseMeta;
import com.selvimex.domain.appmsg.AppMessage;
import com.selvimex.domain.clientmeta.ClientMeta;
import com.selvimex.domain.clientmeta.ClientMetaAttribute;
import com.selvimex.domain.common.Meta;
import com.selvimex.domain.home.Attributes;
import com.selvimex.domain.xref.EntityXRef;
import com.selvimex.domain.xref.EntityXRefCriteria;
import com.selvimex.domain.xref.EntityXRefResult;
import com.selvimex.entityxref.EntityXrefAsyncTaskManager;
import com.selvimex.entityxref.EntityXrefAsynchTask;
import com.selvimex.entityxref.EntityXrefListener;
import com.selvimex.privileges.cc_privileges.Access_Control_Key_Constants;
import com.selvimex.pushnotification.GCMRegistrationListener;
import com.selvimex.pushnotification.PushNotificationConstants;
import com.selvimex.pushnotification.PushNotificationHandler;
import com.selvimex.pushnotification.ServerRegistrationListener;
import com.selvimex.pushnotification.notificationscount.NotificationsCountTaskListener;
import com.selvimex.syncengine.SyncHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen fragment: it updates the notification badge, opens a tech job's details from a list
 * of cursor rows, loads client meta, the service-type spinner and entity-lock settings, and asks
 * for location settings. Most UI calls go through ChannelConnectActivity.getInstance(), so that
 * activity must exist while these callbacks run.
 */
public class HomeFragment extends Fragment implements GCMRegistrationListener, ServerRegistrationListener, PushNotificationConstants, Constants, Access_Control_Key_Constants, NotificationsCountTaskListener, AdapterView.OnItemClickListener {
    OnTechJobMenuClickLisetner onMenuClickLisetner;
    private Bundle bundle;
    private List<EntityXRefResult> serviceTypeXrefList;
    private ArrayAdapter serviceTypeAdapter;
    public boolean IS_FROM_PUSH_NOTIFICATION = false;
    private Spinner spinnerServiceType;

    @Override
    public void OnGCMRegistrationTaskStarted() {
    }

    @Override
    public void OnGCMRegistrationTaskRunning() {
    }

    @Override
    public void OnGCMRegistrationTaskFailure(String msg) {
    }


    @Override
    public void onServerRegistrationStarted() {
    }


    @Override
    public void onServerRegistrationInProgress() {
    }

    @Override
    public void onNotificationsCountTaskStarted() {
        // The activity has either a top badge or a bottom-bar badge. The first non-null view is
        // used, and the spinner replaces the number while loading.
        if (ChannelConnectActivity.getInstance().notifications_badge_progress != null)
            ChannelConnectActivity.getInstance().notifications_badge_progress.setVisibility(View.VISIBLE);
        else if (ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress != null)
            ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress.setVisibility(View.VISIBLE);

        if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
            ChannelConnectActivity.getInstance().txt_notification_badge.setVisibility(View.INVISIBLE);
        else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
            ChannelConnectActivity.getInstance().badge_layout_txt_number.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNotificationsCountTaskProgress() {

    }

    @Override
    public void onNotificationsCountTaskCompleted(MizeResponse mize_response) {
        // This reverses the loading state set in onNotificationsCountTaskStarted: the spinner is
        // hidden and the number shown again.
        if (ChannelConnectActivity.getInstance().notifications_badge_progress != null)
            ChannelConnectActivity.getInstance().notifications_badge_progress.setVisibility(View.INVISIBLE);
        else if (ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress != null)
            ChannelConnectActivity.getInstance().bottomBar_notification_badge_progress.setVisibility(View.INVISIBLE);

        if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
            ChannelConnectActivity.getInstance().txt_notification_badge.setVisibility(View.VISIBLE);
        else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
            ChannelConnectActivity.getInstance().badge_layout_txt_number.setVisibility(View.VISIBLE);

        if (mize_response != null) {
            // Only a SUCCESS status updates the badge. Any other status with meta present goes to
            // handleServiceFailure. A null response changes nothing beyond the visibility reset
            // above.
            if (mize_response.getMeta() != null && mize_response.getMeta().getStatus() != null && mize_response.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                // A total of zero still counts, so the badge can show "0".
                if (mize_response.getMeta().getTotalRecords() != null && mize_response.getMeta().getTotalRecords() >= 0) {
                    if (!IS_FROM_PUSH_NOTIFICATION) {
                        // The badge text changes only when alerts are enabled, but the stored
                        // count and menu below change either way.
                        if (CommonUtilities.getInstance().isAlertsEnabled(ChannelConnectActivity.getInstance())) {
                            if (ChannelConnectActivity.getInstance().txt_notification_badge != null)
                                ChannelConnectActivity.getInstance().txt_notification_badge.setText(String.valueOf(mize_response.getMeta().getTotalRecords()));
                            else if (ChannelConnectActivity.getInstance().badge_layout_txt_number != null)
                                ChannelConnectActivity.getInstance().badge_layout_txt_number.setText(String.valueOf(mize_response.getMeta().getTotalRecords()));
                        }
                        IS_FROM_PUSH_NOTIFICATION = false;
                    }
                    // The count is stored as text for other screens, and the floating menu is
                    // redrawn so it picks up the new value.
                    PushNotificationHandler.getInstance().notificationsCount = String.valueOf(mize_response.getMeta().getTotalRecords());
                    if (NavigationMenuHelper.getInstance().mFloatingMenuAdapter != null)
                        NavigationMenuHelper.getInstance().mFloatingMenuAdapter.notifyDataSetChanged();
                }
            } else if (mize_response != null && mize_response.getMeta() != null) {
                handleServiceFailure(mize_response.getMeta());
            }
        }
    }

    /**
     * Short descriptions build up across messages. A DEVICE_BLOCKED code shows the block alert,
     * and any other non-null code shows an info dialog with the text gathered so far. A message
     * with a null code only adds its text.
     */
    private void handleServiceFailure(ResponseMeta meta) {
        String errorMsg = "";
        if (meta != null && meta.getAppMessages() != null && meta.getAppMessages().size() > 0) {
            for (int i = 0; i < meta.getAppMessages().size(); i++) {
                errorMsg += meta.getAppMessages().get(i).getShortDesc() + "\n";
                if (meta.getAppMessages().get(i).getCode() != null) {
                    if (meta.getAppMessages().get(i).getCode().equalsIgnoreCase("DEVICE_BLOCKED")) {
                        String messageTitle = "Device Deactivated!";
                        String messageBody = "This device has been deactivated from the Tech Connect. Please contact your Tech Connect administrator."
                                + "\n" + meta.getAppMessages().get(i).getShortDesc();
                        String Ok = "OK";
                        AppCompatActivity parent = (AppCompatActivity) getActivity();
                        CommonUtilities.getInstance().showDeviceBlockAlert(parent, messageBody, messageTitle, messageBody, Ok);
                    } else {
                        //None of the case, just show the short-desc with dialog
                        String title = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(), com.selvimex.channelconnect.R.string.Label_INFO, com.selvimex.channelconnect.R.string.info);
                        String ok = LocalizationHelper.getInstance().getLocaleString(ChannelConnectActivity.getInstance(), com.selvimex.channelconnect.R.string.Label_OK, com.selvimex.channelconnect.R.string.Label_OK);
                        CommonUtilities.getInstance().showDialog(ChannelConnectActivity.getInstance(), null, title, errorMsg, ok);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null) {
            // Each list item is a Cursor rather than a model object. A null item or null parent
            // makes the click do nothing.
            Cursor techJobsCursor = (Cursor) parent.getItemAtPosition(position);
            if (techJobsCursor != null) {
                // Java evaluates arguments left to right, so getSelectedSONumber moves the cursor
                // to the position before getSelectedAddress reads it. getSelectedAddress never
                // moves the cursor itself, so keep this argument order. onMenuClickLisetner must
                // be set before any click arrives.
                onMenuClickLisetner.onMenuClick(getSelectedSONumber(techJobsCursor, position), getSelectedAddress(techJobsCursor, position),
                        getSelectedPhoneNumber(techJobsCursor, position));
            }
        }
    }

    private String getSelectedSONumber(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("master_id"));
    }

    private String getSelectedPhoneNumber(Cursor cursor, int position) {
        cursor.moveToPosition(position);
        return cursor.getString(cursor.getColumnIndex("customer_phone1"));
    }

    private String getSelectedAddress(Cursor cursor, int position) {
        String address = "";
        StringBuilder sb = new StringBuilder();
        if (cursor.getString(cursor.getColumnIndex("customer_address1")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_address1")).isEmpty() &&
                !cursor.getString(cursor.getColumnIndex("customer_address1")).contains("Address")) {
            sb.append(cursor.getString(cursor.getColumnIndex("customer_address1")));
        }
        if (cursor.getString(cursor.getColumnIndex("customer_address3")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_address3")).isEmpty() &&
                !cursor.getString(cursor.getColumnIndex("customer_address3")).contains("Address")) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_address3")));
        }
        if (cursor.getString(cursor.getColumnIndex("customer_city")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_city")).isEmpty()) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_city")));
        }
        // The state is included only for the "csmd" client.
        if (Utils.getInstance().isAClient("csmd")) {
            if (cursor.getString(cursor.getColumnIndex("customer_state")) != null &&
                    !cursor.getString(cursor.getColumnIndex("customer_state")).isEmpty()) {
                sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_state")));
            }
        }
        if (cursor.getString(cursor.getColumnIndex("customer_zip")) != null &&
                !cursor.getString(cursor.getColumnIndex("customer_zip")).isEmpty()) {
            sb.append(", " + cursor.getString(cursor.getColumnIndex("customer_zip")));
        }
        address = sb.toString();
        return address;
    }

    /**
     * The argument is the failure JSON, parsed as Meta. No dialog is shown when there are no
     * messages, and malformed JSON is only logged.
     */
    private void handleFailureData(String serviceName) {
        try {
            Gson gson = new Gson();
            Meta mizeMeta = gson.fromJson(serviceName, Meta.class);
            String msg = "";
            for (int i = 0; mizeMeta != null && i < mizeMeta.getAppMessages().size(); i++)
                msg += mizeMeta.getAppMessages().get(i).getShortDesc() + "\n";

            if (mizeMeta != null && mizeMeta.getAppMessages().size() > 0) {
                CommonUtilities.getInstance().showDialog((AppCompatActivity) getActivity(), null, getString(com.selvimex.service.R.string.MSG_INFO), msg, getString(com.selvimex.service.R.string.MSG_OK));
            }
        } catch (JsonSyntaxException je) {
            je.printStackTrace();
        }
    }

    private String getEnableAlerts(JSONObject result) {
        // org.json's getJSONObject and getString throw when a key is missing instead of returning
        // null. So a missing key ends up in the catch, and the method returns null.
        try {
            if (result.getJSONObject("clientProperties") != null && result.getJSONObject("clientProperties").getString("enableAlerts") != null)
                return result.getJSONObject("clientProperties").getString("enableAlerts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void getClientMetaForNewTag() {
        // The Handler binds the callback to the looper of the thread that calls this. Any failure
        // while parsing, including a null status, is caught and only logged, and the grid is then
        // left as it was.
        SyncHandler.getInstance().syncClientMeta(ChannelConnectActivity.getInstance(), 4, "Mobile", false, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                try {
                    if (resultData != null) {
                        if (resultData.containsKey("intent_service_result") &&
                                resultData.getString("intent_service_result") != null) {
                            String result = resultData.getString("intent_service_result");
                            MizeResponse mizeResonse = new Gson().fromJson(result, MizeResponse.class);
                            if (mizeResonse != null && mizeResonse.getMeta() != null) {
                                Gson gson = new Gson();
                                if (mizeResonse.getMeta().getStatus().equalsIgnoreCase("SUCCESS") && mizeResonse.getItems() != null) {
                                    // Items come back as generic Gson objects, so they are
                                    // serialized again and parsed into ClientMeta[].
                                    ClientMeta[] meta = new Gson().fromJson(gson.toJson(mizeResonse.getItems()), ClientMeta[].class);
                                    CommonUtilities.getInstance().setClientMeta(meta);
                                    prepareBannerMap(meta);
                                    updateHomeGrid();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

    }


    /**
     * Builds a label code to mobile-enabled map from the active "isMobileEnabled" attributes. The
     * first "true" value ends the scan for that entry, while a non-true value writes false and the
     * scan goes on. Entries sharing a label code overwrite each other, with the later one winning.
     * A null or empty array leaves the existing banner map unchanged.
     */
    private void prepareBannerMap(ClientMeta[] clientMeta) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        if (clientMeta != null && clientMeta.length > 0) {
            for (int i = 0; i < clientMeta.length; i++) {
                if (clientMeta[i] != null && clientMeta[i].getAttributes() != null) {
                    List<ClientMetaAttribute> attributeList = clientMeta[i].getAttributes();
                    if (attributeList != null && attributeList.size() > 0) {
                        for (int j = 0; j < attributeList.size(); j++) {
                            if (attributeList.get(j) != null && attributeList.get(j).getCode() != null &&
                                    attributeList.get(j).getCode().equalsIgnoreCase("isMobileEnabled")
                                    && attributeList.get(j).getIsActive() != null &&
                                    attributeList.get(j).getIsActive().equalsIgnoreCase("Y")) {
                                if (attributeList.get(j).getValue() != null &&
                                        attributeList.get(j).getValue().equalsIgnoreCase("true")) {
                                    map.put(clientMeta[i].getLabelCode(), true);
                                    break;
                                } else
                                    map.put(clientMeta[i].getLabelCode(), false);
                            }
                        }
                    }
                }
            }
            CommonUtilities.getInstance().setBannerMap(map);
        }
    }

    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are requested every 10 s (10000 ms), but may arrive as often as every 5 s.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);


        // The settings dialog is shown without the option to never ask again.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can
                        // initialize location
                        // requests here.

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    ChannelConnectActivity.getInstance(), 111);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have
                        // no way to fix the
                        // settings so we won't show the dialog.

                        break;
                }
            }
        });
    }


    /**
     * Fetches ServiceRequestType cross-references for ServiceOrder and fills the spinner. With no
     * connection it only shows a toast and leaves the spinner as it was.
     */
    private void setServiceTypeSpinner() {
        EntityXRef entityXRef = new EntityXRef();
        List<EntityXRefCriteria> criteriaList = new ArrayList<EntityXRefCriteria>();
        entityXRef.setType("ServiceRequestType");
        EntityXRefCriteria crcia = new EntityXRefCriteria();
        crcia.setType("ServiceEntity");
        crcia.setValue("ServiceOrder");
        criteriaList.add(crcia);
        entityXRef.setResultList(new ArrayList<EntityXRefResult>());
        entityXRef.setCriteriaList(criteriaList);

        Bundle bundle = new Bundle();
        entityXRef.setAllCatalog(false);
        bundle.putString("entityXRef", new Gson().toJson(entityXRef));
        bundle.putString("service_url", "/entityXRef/retrievexref");
        AsyncTaskListener serviceListener = new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {

            }

            @Override
            public void OnTaskCompleted(MizeResponse result) {
                // Convert mize array to EntityXrefArray
                if (result != null && result.getMeta() != null && result.getMeta().getStatus() != null && result.getMeta().getStatus().equalsIgnoreCase("SUCCESS")) {
                    if (result.getItems() != null) {
                        Object object = result.getItems();
                        String jsonList = new Gson().toJson(object);
                        if (jsonList != null) {
                            try {
                                JSONArray EntityXrefList = new JSONArray(jsonList);
                                if (EntityXrefList.length() > 0) {
                                    // Only the first cross-reference in the response is used.
                                    JSONObject jsonObject = EntityXrefList.getJSONObject(0);
                                    if (jsonObject != null) {
                                        EntityXRef entityXRef = new Gson().fromJson(jsonObject.toString(), EntityXRef.class);
                                        serviceTypeXrefList = entityXRef.getResultList();
                                        List<String> spinnerArray = new ArrayList<String>();
                                        for (EntityXRefResult xrefResult : serviceTypeXrefList) {
                                            spinnerArray.add(xrefResult.getName());
                                        }
                                        // The prompt goes in at index 0 of both the label list and
                                        // serviceTypeXrefList. That keeps spinner position i
                                        // matching serviceTypeXrefList.get(i), with position 0 as
                                        // the prompt.
                                        spinnerArray.add(0, "Select ServiceRequest");
                                        EntityXRefResult result1 = new EntityXRefResult();
                                        result1.setCode("Select ServiceRequest");
                                        result1.setName("Select ServiceRequest");
                                        result1.setIsDefault("Select ServiceRequest");
                                        serviceTypeXrefList.add(0, result1);
                                        serviceTypeAdapter = new ArrayAdapter<String>((AppCompatActivity) getActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray);
                                        spinnerServiceType.setAdapter(serviceTypeAdapter);
                                    }

                                }
                            } catch (JSONException je) {
                                je.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    }

                }
            }
        };

        if (ConnectionManager.getInstance().isInternetAvailable((AppCompatActivity) getActivity()))
            new EntityXrefAsyncTaskManager((AppCompatActivity) getActivity(), bundle, serviceListener).executeOnExecutor(AsyncTaskManager.THREAD_POOL);
        else
            Toast.makeText((AppCompatActivity) getActivity(), "No Internet Connection, Filter Not Loaded", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true for any input, null included.
     */
    private boolean containsBSTechActions(Attributes[] clientMetaAttributeList) {
        return true;
    }

    private void Date() {

    }


    /**
     * Asks for EntityLockEntityType cross-references with IsLock set to Yes. Only a non-empty
     * result replaces the SmartBlox entity-lock setting; an empty or null result keeps the earlier
     * one.
     */
    public void loadEntityLockSB() {

        EntityXrefListener entityLockListener = new EntityXrefListener() {
            @Override
            public void onEntityXrefCompleted(List<EntityXRefResult> resultList) {
                if (resultList != null && !resultList.isEmpty()) {
                    System.out.print("@tester Success...... ");
                    SmartBloxManager.getInstance().setEntityLockEnabledSB(resultList);
                }
            }

            @Override
            public void onEntityXrefCompleted(MizeResponse mizeResonse) {

            }


        };
        EntityXRef entityLockXref = new EntityXRef();
        entityLockXref.setAllCatalog(false);
        entityLockXref.setType("EntityLockEntityType");
        List<EntityXRefCriteria> entLockCriteriaList = new ArrayList<EntityXRefCriteria>();
        EntityXRefCriteria entLockCrcia = new EntityXRefCriteria();
        entLockCrcia.setType("IsLock");
        entLockCrcia.setValue("Yes");
        entLockCriteriaList.add(entLockCrcia);
        entityLockXref.setCriteriaList(entLockCriteriaList);
        Bundle entLockBundle = new Bundle();
        entLockBundle.putString("service_url", "/entityXRef/retrievexref");
        entLockBundle.putString("entityXRef", new Gson().toJson(entityLockXref));
        EntityXrefAsynchTask entityXrefAsynchTask = new EntityXrefAsynchTask(entityLockListener);
        entityXrefAsynchTask.processEntityXrefRequest((AppCompatActivity) getActivity(), entLockBundle);

    }

}
