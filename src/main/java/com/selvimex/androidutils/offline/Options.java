package com.selvimex.androidutils.offline;

/**
 * What DownloadHTMLHelper keeps of a page when it saves it for offline reading: frames,
 * stylesheets and other linked files, scripts, attachments, images and videos, and whether the
 * page's links are made absolute. The user agent is sent with each request.
 */
public class Options {

    private String userAgent = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    private boolean saveFrames = true;
    private boolean saveOther = true;
    private boolean saveScripts = true;
    private boolean saveAttachments = true;
    private boolean saveImages = true;
    private boolean saveVideo = true;
    private boolean makeLinksAbsolute = true;

    public String getUserAgent() {
        return userAgent;
    }

    public boolean saveFrames() {
        return saveFrames;
    }

    public boolean saveOther() {
        return saveOther;
    }

    public boolean saveScripts() {
        return saveScripts;
    }

    public boolean saveAttachments() {
        return saveAttachments;
    }

    public boolean saveImages() {
        return saveImages;
    }

    public boolean saveVideo() {
        return saveVideo;
    }

    public boolean makeLinksAbsolute() {
        return makeLinksAbsolute;
    }
}
