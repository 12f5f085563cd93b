/*
 * Base of the stream screens. onCreateView inflates the layout, wires the Stop button, sets the
 * activity's title and then calls the subclass's startStreams, which calls publish or subscribe.
 * Each of those makes an R5Stream through newStream, which records the stream in the streams list
 * and makes this fragment its listener, then adds a video view of equal weight to the videos
 * layout. Connection events are posted to the UI thread to update the status line. stopStreams
 * stops and forgets every recorded stream, both on Stop and when the view is destroyed.
 */
package com.selvimex.livesupport.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selvimex.CommonUtilities;
import com.selvimex.livesupport.R;
import com.selvimex.livesupport.StreamConfig;
import com.selvimex.livesupport.activity.LiveSupportActivity;
import com.veldano.streaming.R5Stream;
import com.veldano.streaming.source.R5AudioSource;
import com.veldano.streaming.source.R5VideoSource;
import com.veldano.streaming.view.R5VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Common part of the publish, subscribe and conference screens: one video view per stream, a
 * status line, and a Stop button that ends every stream and goes back.
 */
public abstract class StreamFragment extends Fragment implements R5Stream.EventListener {

    /**
     * Every stream made by newStream, in creation order; stopStreams empties it.
     */
    protected final List<R5Stream> streams = new ArrayList<>();
    /**
     * Protected so that subclasses can tell, when it is null, that the view is gone.
     */
    protected TextView textStatus;
    private LinearLayout layoutVideos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_stream, container, false);
        textStatus = (TextView) view.findViewById(R.id.text_stream_status);
        layoutVideos = (LinearLayout) view.findViewById(R.id.layout_stream_videos);
        Button btnStop = (Button) view.findViewById(R.id.btn_stop_stream);
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopStreams();
                getActivity().onBackPressed();
            }
        });
        // With a title argument of 17 the action bar reads "Support Request# 17"; without one it
        // shows the stream name.
        String title = getArguments() != null ? getArguments().getString("title") : null;
        LiveSupportActivity.getInstance().text_actionbar_title.setText(title != null ? "Support Request# " + title : StreamConfig.getInstance().getStreamName());
        // Called last, after textStatus and layoutVideos are set, because publish and subscribe
        // add views to layoutVideos.
        startStreams();
        return view;
    }

    protected abstract void startStreams();

    /** A stream to the configured server; before the host is resolved, video_stream.properties gives it. */
    protected R5Stream newStream() {
        StreamConfig config = StreamConfig.getInstance();
        String host = config.getStreamHost();
        int port = config.getStreamPort();
        String contextName = config.getStreamContext();
        // Only a null host triggers the file, and then port and context also come from it,
        // replacing whatever StreamConfig held; a missing stream.port makes parseInt throw.
        if (host == null) {
            Properties properties = CommonUtilities.getInstance().getServiceProperties(getActivity(), "video_stream.properties");
            host = properties.getProperty("stream.host.url");
            port = Integer.parseInt(properties.getProperty("stream.port"));
            contextName = properties.getProperty("stream.context");
        }
        R5Stream stream = new R5Stream(host, port, contextName);
        stream.setListener(this);
        // The stream is recorded before publish or play is called on it, so stopStreams reaches
        // every stream this method made.
        streams.add(stream);
        return stream;
    }

    protected R5Stream publish(String streamName, boolean isRecording) {
        StreamConfig config = StreamConfig.getInstance();
        R5Stream stream = newStream();
        if (config.isStreamIsVideoOn()) {
            stream.attachCamera(new R5VideoSource(config.getStreamCameraWidth(), config.getStreamCameraHeight(), config.getStreamBitrate()));
        }
        if (config.isStreamIsAudioOn()) {
            stream.attachMic(new R5AudioSource(44100, 1));
        }
        // When recording, the file name is the stream name plus ".mp4" (conf_7 records to
        // conf_7.mp4); otherwise null is passed.
        stream.publish(getActivity(), streamName, isRecording ? streamName + ".mp4" : null);
        addVideoView(stream);
        return stream;
    }

    protected R5Stream subscribe(String streamName) {
        R5Stream stream = newStream();
        stream.play(streamName);
        addVideoView(stream);
        return stream;
    }

    private void addVideoView(R5Stream stream) {
        R5VideoView videoView = new R5VideoView(getActivity());
        // Height 0 with weight 1 splits the layout's height evenly, so two streams get half each.
        layoutVideos.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        videoView.attachStream(stream);
    }

    protected void stopStreams() {
        for (R5Stream stream : streams) {
            stream.stop();
        }
        // Clearing after stopping means a second call, such as Stop followed by onDestroyView,
        // stops nothing twice.
        streams.clear();
    }

    @Override
    public void onConnectionEvent(final R5Stream stream, final String event) {
        // A detached fragment has no activity to post to, so late events are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the view may be destroyed between posting
                // and running.
                if (textStatus == null) {
                    return;
                }
                boolean publishing = stream.getStreamMode() == R5Stream.StreamMode.Publish;
                // Any event other than CONNECTED or ERROR is shown as an ended stream.
                if (event.equals("CONNECTED")) {
                    textStatus.setText((publishing ? "Broadcasting " : "Watching ") + stream.getStreamName());
                } else if (event.equals("ERROR")) {
                    textStatus.setText(publishing ? "Could not reach the stream server" : "Stream " + stream.getStreamName() + " is not live");
                } else {
                    textStatus.setText("Stream ended");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        stopStreams();
        // Cleared so that pending status updates and ConferenceFragment's late lookup answer can
        // see that the view is gone.
        textStatus = null;
        super.onDestroyView();
    }
}
