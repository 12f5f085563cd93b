package com.selvimex.androidutils.placesAPI;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Fetches a place's details from the places service URL the caller built (from
 * google_api_services.properties) and hands the JSON text to the listener.
 */
public class FetchAddressAsyncTask extends AsyncTask<Void, Void, String> {
    private final String url;
    private final FetchAddressListener listener;

    public FetchAddressAsyncTask(AppCompatActivity activity, String url, FetchAddressListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return PlacesAutocompleteAdapter.read(url);
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null) {
            listener.onAddressFetched(response);
        }
    }
}
