/*
 * Runs a conference: it first publishes the user's own stream, then, if a conference id is set,
 * asks the server for the live stream names with a GET to /video/livestreams. The lookup runs as
 * an asynchronous task. Its completion callback subscribes to each listed name that starts with
 * the conference id and an underscore, other than the user's own. Each subscription adds another
 * video view next to the published one.
 */
package com.selvimex.livesupport.fragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.selvimex.AsyncTaskListener;
import com.selvimex.common.GenericAsyncTask;
import com.selvimex.domain.MizeResponse;
import com.selvimex.livesupport.StreamConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Video conference: publishes this user's stream ("<conferenceId>_<loginId>") and watches every
 * other live stream of the same conference id.
 */
public class ConferenceFragment extends StreamFragment {

    @Override
    protected void startStreams() {
        // Kept final so the callback can compare the listed names against it.
        final String ownStream = StreamConfig.getInstance().getStreamName();
        // Missing arguments mean no recording.
        boolean isRecording = getArguments() != null && getArguments().getBoolean("isRecording");
        publish(ownStream, isRecording);
        final String conferenceId = StreamConfig.getInstance().getConferenceId();
        // Without a conference id there is no prefix to match other streams by, so only the user's
        // own stream runs.
        if (conferenceId == null) {
            return;
        }
        Bundle dataBundle = new Bundle();
        dataBundle.putString("REQUEST_TYPE", "GET");
        dataBundle.putString("URL", "/video/livestreams");
        new GenericAsyncTask((AppCompatActivity) getActivity(), dataBundle, new AsyncTaskListener() {
            @Override
            public void OnTaskStarted() {
            }

            @Override
            public void OnTaskInProgress(int progress) {
            }

            @Override
            public void OnTaskCompleted(MizeResponse apiResponse) {
                // textStatus is null once onDestroyView has run, so an answer that arrives late
                // adds no streams to a layout that is gone; an empty answer does nothing.
                if (textStatus == null || apiResponse == null || apiResponse.getItems() == null || apiResponse.getItems().isEmpty()) {
                    return;
                }
                try {
                    // The first item is turned back into JSON with Gson; its "response" field
                    // holds a JSON string whose "data" array lists the stream names.
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(apiResponse.getItems().get(0)));
                    JSONArray names = new JSONObject(jsonObject.getString("response")).getJSONArray("data");
                    for (int i = 0; i < names.length(); i++) {
                        String name = names.getString(i);
                        // Example: with conference id 42 and own stream 42_a, the names 42_a, 42_b
                        // and 420_c give one subscription, to 42_b; the underscore in the prefix
                        // keeps 420_c out.
                        if (name.startsWith(conferenceId + "_") && !name.equals(ownStream)) {
                            subscribe(name);
                        }
                    }
                } catch (Exception e) {
                    // A malformed answer is only printed; streams subscribed before the failure
                    // keep running.
                    e.printStackTrace();
                }
            }
        }, false).execute();
    }
}
