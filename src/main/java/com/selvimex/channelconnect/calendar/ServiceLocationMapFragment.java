/*
 * Fills a customer card from the fragment arguments. A tap on the route button builds a maps URL
 * from those same arguments and hands it to whatever app handles ACTION_VIEW. Missing arguments
 * leave the text views empty instead of failing, because an empty Bundle is used when none was
 * set.
 */
package com.selvimex.channelconnect.calendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;

/**
 * A job's customer (name, address, contact) and the route to them: "Route" opens Google Maps
 * directions from the current location to the customer's location (or address when the location
 * is unknown).
 */
public class ServiceLocationMapFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.service_location_map, container, false);
        // With an empty Bundle the getString calls below return null instead of being made on a
        // null object, so the text views simply show nothing.
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) rootView.findViewById(R.id.map_customer_name)).setText(args.getString("CUSTOMER_NAME"));
        ((TextView) rootView.findViewById(R.id.map_customer_address)).setText(args.getString("CUSTOMER_ADDRESS"));
        ((TextView) rootView.findViewById(R.id.map_customer_contact)).setText(args.getString("CUSTOMER_CONTACT"));
        rootView.findViewById(R.id.map_show_route).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates take priority over the address. When CUSTOMER_LOCATION_LAT is
                // present the destination becomes, for example, "12.5,77.25", and the longitude
                // key is read unchecked, so it falls back to 0.0 if absent. Otherwise the address
                // is URL-encoded, turning spaces into %20.
                String destination = args.containsKey("CUSTOMER_LOCATION_LAT")
                        ? args.getDouble("CUSTOMER_LOCATION_LAT") + "," + args.getDouble("CUSTOMER_LOCATION_LONG")
                        : Uri.encode(args.getString("CUSTOMER_ADDRESS", ""));
                String url = "https://maps.google.com/maps?daddr=" + destination;
                // A start point is appended only when the current latitude is known, and otherwise
                // the URL carries just the destination.
                if (args.containsKey("CURRENT_LOCATION_LAT"))
                    url += "&saddr=" + args.getDouble("CURRENT_LOCATION_LAT") + "," + args.getDouble("CURRENT_LOCATION_LONG");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return rootView;
    }
}
