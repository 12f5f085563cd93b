/*
 * Mirrors the two string fields of a CouchDB error body so a JSON parser can fill them by name;
 * either stays null when the body lacks it.
 */
package com.selvimex.couchbase;

/**
 * CouchDB error body ({"error": ..., "reason": ...}), read with Gson.
 */
public class DatabaseErrorModel {

    private String error;
    private String reason;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
