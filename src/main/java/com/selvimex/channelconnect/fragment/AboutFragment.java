/*
 * Builds the About view in code as a single TextView that reads the app name followed by the
 * installed version name.
 */
package com.selvimex.channelconnect.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvimex.bluestar.R;

/**
 * The profile host's About page: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView about = new TextView(getActivity());
        String version = "";
        try {
            // Looks up this app's own package info, and the flag value 0 requests no extra
            // sections beyond basic fields such as versionName.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the lookup fails the version stays empty, so the text ends with a trailing space
        // after the app name.
        about.setText(getString(R.string.app_name) + " " + version);
        return about;
    }
}
