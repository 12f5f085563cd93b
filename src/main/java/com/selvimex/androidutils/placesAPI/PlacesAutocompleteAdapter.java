/*
 * Feeds an autocomplete view from a remote prediction service. The Filter runs the HTTP query in
 * performFiltering, off the UI thread, and publishResults copies the results into this adapter's
 * own list, which getCount and getItem read instead of ArrayAdapter's storage. Each description is
 * mapped to its place id in a map that is added to but never cleared, so getPlaceID works for any
 * description seen since the adapter was built. read is also the HTTP helper used by
 * FetchAddressAsyncTask.
 */
package com.selvimex.androidutils.placesAPI;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.appcompat.app.AppCompatActivity;

import com.selvimex.CommonUtilities;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suggestions for an address field: as the user types, asks the places service of
 * google_api_services.properties (PLACES_API_BASE + /autocomplete/json?input=) for predictions and
 * lists their descriptions; getPlaceID gives the place id of a picked description.
 */
public class PlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private final AppCompatActivity activity;
    /**
     * Takes the place of ArrayAdapter's items; values added through the superclass would not show,
     * since getCount and getItem read this list.
     */
    private final List<String> descriptions = new ArrayList<String>();
    /**
     * Keyed by description text, so two predictions with the same text keep only the later place
     * id.
     */
    private final Map<String, String> placeIds = new HashMap<String, String>();

    public PlacesAutocompleteAdapter(AppCompatActivity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public String getItem(int position) {
        return descriptions.get(position);
    }

    public String getPlaceID(String description) {
        return placeIds.get(description);
    }

    /**
     * Returns the whole body as UTF-8 text, or null on any failure, including an HTTP error
     * status, because getInputStream throws in that case.
     */
    static String read(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("PlacesAPI", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The predictions for the typed text, each as {description, place_id}.
     */
    List<String[]> autocomplete(String input) {
        List<String[]> predictions = new ArrayList<String[]>();
        try {
            // PLACES_API_BASE and API_KEY come from the properties asset; without a base URL no
            // request is made and the list stays empty.
            java.util.Properties properties = CommonUtilities.getInstance().getServiceProperties(activity, "google_api_services.properties");
            if (properties.getProperty("PLACES_API_BASE") == null) {
                return predictions;
            }
            // The input is URL-encoded, so for example "12 Main St" is sent as 12+Main+St.
            String response = read(properties.getProperty("PLACES_API_BASE") + "/autocomplete/json?key=" + properties.getProperty("API_KEY")
                    + "&input=" + URLEncoder.encode(input, "UTF-8"));
            if (response != null) {
                // optJSONArray gives null when predictions is missing, which the loop condition
                // allows for; a missing description or place_id becomes an empty string.
                JSONArray array = new JSONObject(response).optJSONArray("predictions");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject prediction = array.getJSONObject(i);
                    predictions.add(new String[]{prediction.optString("description"), prediction.optString("place_id")});
                }
            }
        } catch (Exception e) {
            // A parse error is logged, and the predictions collected before it are still returned.
            Log.e("PlacesAPI", String.valueOf(e.getMessage()));
        }
        return predictions;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Null or empty text skips the request, leaving no values and a count of 0.
                if (constraint != null && constraint.length() > 0) {
                    List<String[]> predictions = autocomplete(constraint.toString());
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, where the view reads the list, so it is
                // only changed here; results without values leave it empty.
                descriptions.clear();
                if (results != null && results.values != null) {
                    for (String[] prediction : (List<String[]>) results.values) {
                        descriptions.add(prediction[0]);
                        placeIds.put(prediction[0], prediction[1]);
                    }
                }
                // A count of 0, for example after the user deletes all the text, calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
