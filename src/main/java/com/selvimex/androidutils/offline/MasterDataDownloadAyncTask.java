/*
 * Fetches master data in the background and parses it into a MizeResponse. The endpoint is the
 * bundle's retrieveUrl or, failing that, the entry in master_data_urls.properties named by
 * SelectedEntityName. A GET is sent with the item id and an optional category code. A missing
 * bundle, a missing URL or any exception gives null.
 */
package com.selvimex.androidutils.offline;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonSyntaxException;
import com.selvimex.AsyncTaskListener;
import com.selvimex.AsyncTaskManager;
import com.selvimex.CommonUtilities;
import com.selvimex.domain.MizeResponse;
import com.selvimex.networkmanager.MZNetworkResponse;
import com.selvimex.parser.JSONParser;
import com.selvimex.servicemanager.ServiceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MasterDataDownloadAyncTask extends AsyncTaskManager {

	private Properties masterDataUrlProperties;
	
	public MasterDataDownloadAyncTask(AppCompatActivity context, Bundle bundle, AsyncTaskListener listener, boolean requiredProgressDialog) {
		super(context, bundle, listener, requiredProgressDialog);
	}

	@Override
	protected MizeResponse doInBackground(Void... voids) {
		if (bundle != null) {
			try {
				// Reloaded on every run. If loading throws, the field keeps its prior value, and a
				// null field makes the lookup below throw into the generic catch, so the task
				// returns null.
				loadMasterDataUrlsProperties(context);
				String serviceUrl = null;
				// retrieveUrl wins when both keys are present.
				if(bundle.containsKey("retrieveUrl")) {
					serviceUrl = bundle.getString("retrieveUrl");
				} else if(bundle.containsKey("SelectedEntityName")) {
					String selectedUrl = bundle.getString("SelectedEntityName");
					serviceUrl = masterDataUrlProperties.getProperty(selectedUrl);
				}
				
				if (serviceUrl != null) {
					String itemId = bundle.getString("item_id");
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", itemId);
					// categoryCode is sent only when present and non-null, while id is always put,
					// even as null.
					if(bundle.containsKey("categoryCode")&&bundle.getString("categoryCode") != null) {
						params.put("categoryCode", bundle.getString("categoryCode"));
					}

					MZNetworkResponse response = ServiceManager.getInstance().getNetworkResponse(serviceUrl, "GET", params, null);
					return new JSONParser<>().covertJsonToDomain(response.getData());					
				} else {
					System.out.println("TOMAS MastrdataDownloadAsyncTask service url is null");
					// Without a URL doInBackground returns null, which reaches the listener
					// once the task has finished.
					return null;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
		
	public void loadMasterDataUrlsProperties(AppCompatActivity context) {
		try {
			masterDataUrlProperties = CommonUtilities.getInstance().getServiceProperties(context, "master_data_urls.properties");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
