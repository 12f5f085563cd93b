package com.selvimex.livesupport.fragments;

import com.selvimex.livesupport.StreamConfig;

/**
 * Broadcasts the device's camera and microphone under StreamConfig's stream name; with the
 * "isRecording" argument the broadcast is also recorded to a file.
 */
public class PublishStreamFragment extends StreamFragment {

    @Override
    protected void startStreams() {
        boolean isRecording = getArguments() != null && getArguments().getBoolean("isRecording");
        publish(StreamConfig.getInstance().getStreamName(), isRecording);
    }
}
