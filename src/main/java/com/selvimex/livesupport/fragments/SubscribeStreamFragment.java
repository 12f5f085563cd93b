package com.selvimex.livesupport.fragments;

import com.google.gson.Gson;
import com.selvimex.livesupport.StreamConfig;

/**
 * Watches the stream named in StreamConfig and the sub-streams given as a JSON array under
 * "SUB_STREAM_LIST".
 */
public class SubscribeStreamFragment extends StreamFragment {

    @Override
    protected void startStreams() {
        subscribe(StreamConfig.getInstance().getStreamName());
        String subStreams = getArguments() != null ? getArguments().getString("SUB_STREAM_LIST") : null;
        if (subStreams != null) {
            for (String subStream : new Gson().fromJson(subStreams, String[].class)) {
                subscribe(subStream);
            }
        }
    }
}
