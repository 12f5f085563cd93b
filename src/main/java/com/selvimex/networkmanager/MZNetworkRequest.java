/*
 * A plain mutable data object that a caller fills through setters before passing it to
 * MZNetworkManager.processRequest. Nothing here checks or combines values. Every field is null
 * until set, except defaultHeaders, which starts as an empty map that headers are put into one
 * name at a time.
 */
package com.selvimex.networkmanager;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.content.FileBody;

/**
 * One backend request: method, service path (relative to the base URL or absolute), query
 * parameters, body and headers.
 */
public class MZNetworkRequest {

    private String baseURL;
    private String serviceURL;
    private String requestType;
    private String contentType;
    /**
     * Independent of contentStringEntity: nothing here keeps the two in step, so setting one
     * leaves the other as it was.
     */
    private String content;
    private StringEntity contentStringEntity;
    /**
     * Stays null until set, unlike defaultHeaders, so readers must handle a null map.
     */
    private Map<String, String> queryParameters;
    /**
     * Created with the object so setDefaultHeader can put without a null check. getDefaultHeaders
     * returns this same map, so changes made through it show up in the request.
     */
    private Map<String, String> defaultHeaders = new HashMap<String, String>();
    private String accept;
    private String acceptEncoding;
    private String acceptLanguage;
    private String connection;
    private String pragma;
    private String path;
    private FileBody fileBody;

    public String getBaseURL() {
        return baseURL;
    }

    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public StringEntity getContentStringEntity() {
        return contentStringEntity;
    }

    public void setContentStringEntity(StringEntity contentStringEntity) {
        this.contentStringEntity = contentStringEntity;
    }

    public Map<String, String> getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(Map<String, String> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public Map<String, String> getDefaultHeaders() {
        return defaultHeaders;
    }

    /**
     * One value per name, no order, case-sensitive keys: setting "Accept" twice keeps only the
     * second value, while "accept" would be a separate entry.
     */
    public void setDefaultHeader(String name, String value) {
        defaultHeaders.put(name, value);
    }

    /**
     * Returns null both for a name never set and for one set to null.
     */
    public String getDefaultHeaderValue(String name) {
        return defaultHeaders.get(name);
    }

    public String getAccept() {
        return accept;
    }

    public String getAcceptEncoding() {
        return acceptEncoding;
    }

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    public String getConnection() {
        return connection;
    }

    public String getPragma() {
        return pragma;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileBody getFileBody() {
        return fileBody;
    }

    public void setFileBody(FileBody fileBody) {
        this.fileBody = fileBody;
    }
}
