/*
 * Holds the settings of one live-support stream session in a single lazily created instance:
 * server host, port and context, the stream name, publish or subscribe mode, conference id, buffer
 * times, camera size, bitrate, and the audio, video and chat switches. Apart from getInstance it
 * only stores values: callers write them through setters and the stream fragments read them.
 * Fields start at Java defaults (null, 0, false), and StreamFragment falls back to
 * video_stream.properties while the host is still null.
 */
package com.selvimex.livesupport;

/**
 * Settings of the current live-support stream, shared by LiveSupportActivity and its fragments:
 * the server (host, port, context from video_stream.properties), the stream name and whether the
 * user publishes or subscribes.
 */
public class StreamConfig {

    /**
     * Null until the first getInstance call; after that this class never replaces it.
     */
    private static StreamConfig instance = null;

    /**
     * A public flag that callers read and write directly, with no accessor here.
     */
    public boolean calledFromHandler;

    private boolean loginIdAsstreamName;
    private String streamName;
    private boolean publishing;
    private boolean subscribing;
    /**
     * ConferenceFragment uses this as the prefix of the stream names it watches; while it is null,
     * the conference only publishes its own stream.
     */
    private String conferenceId;

    /**
     * While this is null, StreamFragment.newStream ignores port and context as well and takes all
     * three from video_stream.properties.
     */
    private String streamHost;
    private String streamContext;
    private int streamPort;
    private float streamBufferTime;
    /**
     * StreamFragment.publish attaches a camera only when this is true, and a microphone only when
     * streamIsAudioOn is true; both default to false, so a stream published before they are set
     * carries neither.
     */
    private boolean streamIsVideoOn;
    private boolean streamIsAudioOn;
    /**
     * Passed, with height and bitrate, to the R5VideoSource of each published stream.
     */
    private int streamCameraWidth;
    private int streamCameraHeight;
    private int streamBitrate;
    private float streamSubscribeBufferTime;
    private boolean chatEnabled;

    public static StreamConfig getInstance() {
        if (instance == null) {
            instance = new StreamConfig();
        }
        return instance;
    }

    public boolean isLoginIdAsstreamName() {
        return loginIdAsstreamName;
    }

    public void setLoginIdAsstreamName(boolean loginIdAsstreamName) {
        this.loginIdAsstreamName = loginIdAsstreamName;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void setPublishing(boolean publishing) {
        this.publishing = publishing;
    }

    public boolean isSubscribing() {
        return subscribing;
    }

    public void setSubscribing(boolean subscribing) {
        this.subscribing = subscribing;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getStreamHost() {
        return streamHost;
    }

    public void setStreamHost(String streamHost) {
        this.streamHost = streamHost;
    }

    public String getStreamContext() {
        return streamContext;
    }

    public void setStreamContext(String streamContext) {
        this.streamContext = streamContext;
    }

    public int getStreamPort() {
        return streamPort;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public float getStreamBufferTime() {
        return streamBufferTime;
    }

    public void setStreamBufferTime(float streamBufferTime) {
        this.streamBufferTime = streamBufferTime;
    }

    public boolean isStreamIsVideoOn() {
        return streamIsVideoOn;
    }

    public void setStreamIsVideoOn(boolean streamIsVideoOn) {
        this.streamIsVideoOn = streamIsVideoOn;
    }

    public boolean isStreamIsAudioOn() {
        return streamIsAudioOn;
    }

    public void setStreamIsAudioOn(boolean streamIsAudioOn) {
        this.streamIsAudioOn = streamIsAudioOn;
    }

    public int getStreamCameraWidth() {
        return streamCameraWidth;
    }

    public void setStreamCameraWidth(int streamCameraWidth) {
        this.streamCameraWidth = streamCameraWidth;
    }

    public int getStreamCameraHeight() {
        return streamCameraHeight;
    }

    public void setStreamCameraHeight(int streamCameraHeight) {
        this.streamCameraHeight = streamCameraHeight;
    }

    public int getStreamBitrate() {
        return streamBitrate;
    }

    public void setStreamBitrate(int streamBitrate) {
        this.streamBitrate = streamBitrate;
    }

    public float getStreamSubscribeBufferTime() {
        return streamSubscribeBufferTime;
    }

    public void setStreamSubscribeBufferTime(float streamSubscribeBufferTime) {
        this.streamSubscribeBufferTime = streamSubscribeBufferTime;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }
}
