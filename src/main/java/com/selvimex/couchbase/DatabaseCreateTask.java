/*
 * Creates a remote database by sending an HTTP PUT in the background, opens the local Couchbase
 * Lite database of the same name, and reports the outcome to a DatabaseCreateListener.
 * doInBackground opens the local database and registers it in the shared CouchbaseHandler, then
 * sends the PUT. onPostExecute runs on the UI thread, reads the response, shuts down the HTTP
 * client and dismisses the dialog shown in onPreExecute. The client is kept in a field so its
 * connection stays open until handleResponse has read the body.
 */
package com.selvimex.couchbase;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.couchbase.lite.Database;
import com.couchbase.lite.support.Base64;
import com.google.gson.Gson;
import com.selvimex.androidutils.R;
import com.selvimex.androidutils.localization.LocalizationHelper;

import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DatabaseCreateTask extends AsyncTask<Void, Void, HttpResponse> {

	Context context;
	String url;
	String username;
	String password;
	String dbName;
	ProgressDialog progressDialog;
	DatabaseCreateListener databaseCreateListener;
	/**
	 * False unless the second constructor sets it; when true no dialog is ever created and
	 * progressDialog stays null.
	 */
	private boolean hideProgress;
	/**
	 * Created in createDatabase on the background thread and shut down in onPostExecute; stays
	 * null if building the URL throws first.
	 */
	private HttpClient backupClient;

	public DatabaseCreateTask(Context context, String url, String dbname, String username, String password,
			DatabaseCreateListener databaseCreateListener) {
		super();
		this.context = context;
		this.dbName = dbname;
		this.url = url;
		this.username = username;
		this.password = password;
		this.databaseCreateListener = databaseCreateListener;
	}
	
	public DatabaseCreateTask(Context context, String url, String dbname, String username, String password,
			DatabaseCreateListener databaseCreateListener, boolean hideProgress) {
		super();
		this.context = context;
		this.dbName = dbname;
		this.url = url;
		this.username = username;
		this.password = password;
		this.hideProgress = hideProgress;
		this.databaseCreateListener = databaseCreateListener;
	}

	@Override
	protected HttpResponse doInBackground(Void... params) {
		// The local database is registered before the remote call, so it is already set in
		// CouchbaseHandler even when the remote create fails.
		CouchDBManager couchDBManager = new CouchDBManager();
		Database couchDatabase = couchDBManager.getDatabase(context, dbName);
		CouchbaseHandler.getInstance().setCouchDatabase(couchDatabase);
		
		return createDatabase(dbName, url, username, password);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if(!hideProgress) {
			progressDialog = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.setMessage(LocalizationHelper.getInstance().getLocaleMessage(context.getString(R.string.Label_LoadingPlsWait), context.getString(R.string.msg_loading)));
			System.out.println("***** progress dialog is from databaseCreateTask.class *****");
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(HttpResponse result) {
		super.onPostExecute(result);
		handleResponse(result);
		// Shutdown waits until handleResponse has consumed the response entity, since closing the
		// connection first would leave the body unreadable.
		if(backupClient != null) backupClient.getConnectionManager().shutdown();
		if(!hideProgress) progressDialog.dismiss();
	}

	private HttpResponse createDatabase(String dbName, String url, String username, String password)  {
		HttpResponse response;

		try{

			// The base url is joined to dbName with no separator, so it must end in a slash, e.g.
			// a base ending "/" plus "orders" gives ".../orders".
			URL updateURL = new URL(url+dbName);

			backupClient = new DefaultHttpClient();
			HttpPut request = new HttpPut(updateURL.toString());
			// Basic auth value is "Basic " plus Base64 of the bytes of "username:password" in the
			// platform default charset.
			String authHeader = "Basic "+Base64.encodeBytes((username+":"+password).getBytes());
			request.setHeader("Authorization",authHeader);

			response = backupClient.execute(request);
		} catch (Exception e) {
			// Any failure becomes null, which handleResponse reports as a failure with reason
			// "Error creating Database".
			return null;
		}

		return response;

	}

	private void handleResponse(HttpResponse response) {
		DatabaseErrorModel dbErrorModel = new DatabaseErrorModel();
		
		if(response != null) {
			try {
				String responseString = EntityUtils.toString(response.getEntity());

				// Fails with an exception if the body is not valid JSON
				JSONObject responseJSON = new JSONObject(responseString);

				// Both 200 and 201 count as success; the local database is reopened and
				// re-registered before it is handed to onSuccess.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED || 
						response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Database couchDatabase = new CouchDBManager().getDatabase(context, dbName);
					CouchbaseHandler.getInstance().setCouchDatabase(couchDatabase);
					databaseCreateListener.onSuccess(couchDatabase);
				}
				else {
					Gson gson = new Gson();
					dbErrorModel = gson.fromJson(responseString, DatabaseErrorModel.class);
					// An error of "file_exists" is handled like success; a body with no error
					// field throws here and ends in onFailure with the exception text.
					if(dbErrorModel.getError().equalsIgnoreCase("file_exists")) {
						Database couchDatabase = new CouchDBManager().getDatabase(context, dbName);
						CouchbaseHandler.getInstance().setCouchDatabase(couchDatabase);
						databaseCreateListener.onSuccess(couchDatabase);
					}
					else {
						databaseCreateListener.onFailure(dbErrorModel);
					}
				}

			} catch (Exception e) {
				dbErrorModel.setError("Error");
				dbErrorModel.setReason(e.toString());
				databaseCreateListener.onFailure(dbErrorModel);
			}
		}
		else {
			dbErrorModel.setError("Error");
			dbErrorModel.setReason("Error creating Database");
			databaseCreateListener.onFailure(dbErrorModel);
		}
	}
}
