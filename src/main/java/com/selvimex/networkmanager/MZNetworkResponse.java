package com.selvimex.networkmanager;

/**
 * Answer of one request: the body text (or the bytes of a download), the HTTP status code and
 * whether the call reached the server.
 */
public class MZNetworkResponse {

    private String data;
    private String errorMessage;
    private String statusCode;
    private boolean isNetworkCallSuccess;
    private byte[] stream;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setIsNetworkCallSuccess(boolean isNetworkCallSuccess) {
        this.isNetworkCallSuccess = isNetworkCallSuccess;
    }

    public byte[] getStream() {
        return stream;
    }

    public void setStream(byte[] stream) {
        this.stream = stream;
    }
}
