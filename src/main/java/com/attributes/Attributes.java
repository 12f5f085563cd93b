/*
 * Runs one GET of the saved-search detail on AsyncTask's thread pool, so it does not wait behind
 * tasks on the default serial executor. The listener hears the start on the UI thread. The
 * background step sends entityName as the only parameter and parses the body with JSONParser. The
 * listener then gets the parsed response on the UI thread.
 */
package com.attributes;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the saved search detail (search entity definition, result attributes) of the entity
 * named by the bundle's "entityName" and hands the response to the listener.
 */
public class Attributes {

	private static final String SAVED_SEARCH_DETAIL_URL = "/savedSearch/detail";

	private AttributesListener attributesListener;

	public Attributes(AttributesListener attributesListener) {
		this.attributesListener = attributesListener;
	}

	public void getAttributes(AppCompatActivity context, Bundle bundle) {
		// A null bundle is accepted; entityName is then sent mapped to null.
		final String entityName = bundle != null ? bundle.getString("entityName") : null;
		new AsyncTask<Void, Void, MizeResponse>() {

			@Override
			protected void onPreExecute() {
				if (attributesListener != null) {
					attributesListener.onAttributesTaskStarted();
				}
			}

			@Override
			protected MizeResponse doInBackground(Void... voids) {
				// Stays null when there is no network response or when any step throws, so the
				// listener gets null instead of an error.
				MizeResponse mizeResponse = null;
				try {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("entityName", entityName);
					MZNetworkResponse networkResponse = ServiceManager.getInstance().getNetworkResponse(SAVED_SEARCH_DETAIL_URL, "GET", reqParams, null);
					if (networkResponse != null) {
						mizeResponse = new JSONParser().covertJsonToDomain(networkResponse.getData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mizeResponse;
			}

			@Override
			protected void onPostExecute(MizeResponse mizeResponse) {
				if (attributesListener != null) {
					attributesListener.onAttributesTaskCompleted(mizeResponse);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
