/*
 * Reads its arguments once, when the view is created: the search text goes into the header
 * TextView and the URL is loaded into the WebView. Each part is optional and skipped when its key
 * is missing, so with no arguments the layout is shown exactly as inflated.
 */
package com.selvimex.channelconnect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.channelconnect.R;

/**
 * Schematics shown in EnhancedSchematicsActivity: the searched text ("search_text") and the
 * schematic page ("URL") in a web view, when the extras name one.
 */
public class SchematicsListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schematics_list, container, false);
        Bundle extras = getArguments();
        if (extras != null) {
            TextView txtSearch = (TextView) view.findViewById(R.id.txt_schematics_search);
            // Only a value that is present replaces what the layout shows, and the same check
            // guards the URL below.
            if (extras.getString("search_text") != null) {
                txtSearch.setText(extras.getString("search_text"));
            }
            // The WebView loads the page asynchronously, after this view has already been
            // returned.
            if (extras.getString("URL") != null) {
                ((WebView) view.findViewById(R.id.webview_schematics)).loadUrl(extras.getString("URL"));
            }
        }
        return view;
    }
}
