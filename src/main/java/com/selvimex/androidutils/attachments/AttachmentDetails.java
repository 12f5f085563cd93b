/*
 * Carries one file from the reader to its user: AttachmentManager fills it while reading a picked
 * or captured file, and AttachmentListener receives it in onAttachmentFetchingCompleted.
 */
package com.selvimex.androidutils.attachments;

/**
 * A file read for upload: its name, extension, content, size in MB and path on the device.
 */
public class AttachmentDetails {
    private String fileName;
    private String fileExtension;
    /**
     * The setter stores the array it is given, so changes to that array show through the getter.
     */
    private byte[] bytes;
    /**
     * A float, so files smaller than one megabyte keep a fractional size instead of rounding to 0.
     */
    private float fileSize;
    private String file_path;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public float getFileSize() {
        return fileSize;
    }

    public void setFileSize(float fileSize) {
        this.fileSize = fileSize;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
