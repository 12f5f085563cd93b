/*
 * Manages device push registration through one shared instance: it starts Urban Airship and reads
 * its channel ID, or registers with GCM on a background AsyncTask that reports progress, success
 * or failure to a GCMRegistrationListener. The registration ID is kept in a field and persisted in
 * shared preferences under PUSH_NOTIFICATION_PREF, and service settings are read by key from a
 * properties file. UAirship.takeOff has to run before any call that uses UAirship.shared().
 */
package com.selvimex.pushnotification;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.selvimex.CommonUtilities;
import com.selvimex.privileges.cc_privileges.AccessControlManager;
import com.selvimex.servicemanager.ServiceManager;
import com.urbanairship.UAirship;

import java.io.InputStream;
import java.util.Properties;

public class PushNotificationHandler implements PushNotificationConstants{
	
	/**
	 * Built eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static PushNotificationHandler pushNotificationHandler = new PushNotificationHandler();
	
	private PushNotificationHandler(){
		pushNotificationHandler =   this;
	}

	public static PushNotificationHandler getInstance()
	{
		return pushNotificationHandler;
	}

	/**
	 * Starts Airship first because shared() depends on it, then hands the channel ID to the
	 * success callback synchronously on the calling thread.
	 */
	public  void getChannelID(Application application, GCMRegistrationListener listener){
        UAirship.takeOff(application);
        listener.OnGCMRegistrationTaskSuccess(UAirship.shared().getPushManager().getChannelId());
    }

	public String GCMRegisteredID =null;
	/**
	 * These fields are static, so their values are shared by all code in the process rather than
	 * tied to the instance.
	 */
	public static String notificationsCount =null;
	public static int deletedNotificationsCount =0;
	public static String enableAlerts =null;

	public static  String deleteIds = "";


	public static String getDeleteIds() {
		return deleteIds;
	}

	public static void setDeleteIds(String deleteIds) {
		PushNotificationHandler.deleteIds = deleteIds;
	}

	public String getSavedUAChannelID(){
        return UAirship.shared().getPushManager().getChannelId();
    }

    public void doTakeOff(Application application){
        UAirship.takeOff(application);
    }

    public void saveGCMRegisteredID(AppCompatActivity activity,String GCMRegisteredID) {
        this.GCMRegisteredID =   GCMRegisteredID;
		CommonUtilities.getInstance().savePreference(activity, PUSH_NOTIFICATION_PREF , GCMRegisteredID);
    }
	
	public String getGCMRegisteredID(AppCompatActivity activity) {
		GCMRegisteredID = CommonUtilities.getInstance().getPreference(activity, PUSH_NOTIFICATION_PREF);
		// Reloads from preferences on each call and overwrites the in-memory field; a missing or
		// empty value comes back as null.
		return GCMRegisteredID !=null && !GCMRegisteredID.isEmpty() && GCMRegisteredID.length() >=1 ? GCMRegisteredID:null;
	}
	
	public  void RegisterWithGCM(final Context context,final String sender_ID ,final GCMRegistrationListener listener){
				//Check Device for Google Play services
		int isGSFAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// Without Play services no task starts, and the failure callback receives the
		// ConnectionResult text instead.
		if(isGSFAvailable == ConnectionResult.SUCCESS){
			GCMRegistrationTask task = new GCMRegistrationTask(context,sender_ID, listener);
			task.execute();
		}else{
			listener.OnGCMRegistrationTaskFailure(new ConnectionResult(isGSFAvailable).toString());
		}
	}
	
	/**
	 * Callbacks fire in this order: Started on the UI thread in onPreExecute, Running on the
	 * worker thread, then Success from onPostExecute only when no exception occurred. Failure
	 * comes from the worker thread on an exception, or from onCancelled.
	 */
	private class GCMRegistrationTask extends AsyncTask<Void, Void, String>{
		String sender_ID;
		Context context;
		GCMRegistrationListener listener;
		boolean registrationFailed;
		
		private GCMRegistrationTask(Context context , String sender_ID ,	GCMRegistrationListener listener)
		{
			this.listener = listener;
			this.context = context;
			this.sender_ID = sender_ID;
		}

		@Override
		protected String doInBackground(Void... params) {
			this.listener.OnGCMRegistrationTaskRunning();
			String registrationID = null;
			try {
				// The context is cast to AppCompatActivity for the feature check; passing a plain
				// Context makes the cast throw, which the catch below reports as a failure.
				if(AccessControlManager.getInstance().isFeatureIncluded((AppCompatActivity)this.context,"FEATURE_USE_DEPRECATED_GCM_REGISTER")){
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this.context);
					registrationID = gcm.register(this.sender_ID);
				}else{
					final InstanceID instanceID = InstanceID.getInstance(context);
					// Only this branch also stores the token in the handler's GCMRegisteredID
					// field; the other branch just returns it.
					GCMRegisteredID = registrationID = instanceID.getToken(this.sender_ID,
							GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
				}
			} catch (Exception e) {
				// Setting the flag stops onPostExecute from also reporting success with the null
				// result.
				registrationFailed = true;
				this.listener.OnGCMRegistrationTaskFailure("Exception while Device Registering with GCM");
			}
			return registrationID;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.listener.OnGCMRegistrationTaskStarted();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!registrationFailed){
				this.listener.OnGCMRegistrationTaskSuccess(result);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.listener.OnGCMRegistrationTaskFailure("Interrupted while Device is connecting to GCM..");
		}
	}

	public String getServiceProperties(AppCompatActivity activity, String serviceName){
		InputStream inputStream = ServiceManager.getInstance().loadPropertiesFile(activity, PUSH_NOTIFICATION_SERVICE_PROPERTIES_NAME);
		// Returns null when the properties file cannot be opened, cannot be parsed, or has no
		// entry for serviceName.
		if(inputStream!=null){
			Properties serviceProperties = ServiceManager.getInstance().getServiceProperties(inputStream);
			if(serviceProperties!=null){
				return serviceProperties.getProperty(serviceName);
			}
		}
		return null;
	}
}
