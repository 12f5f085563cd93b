package com.selvimex.networkmanager;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One shared HTTP client for all requests. The session cookie is sent by MZNetworkManagerImpl
 * itself (from USER_PREF.app_cookie), so the client keeps no cookies of its own.
 */
public class CustomHttpClient {

    private static final int TIMEOUT_MILLIS = 60000;
    private static HttpClient httpClient;

    private CustomHttpClient() {
    }

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            RegistryBuilder<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory());
            try {
                schemes.register("https", SSLConnectionSocketFactory.getSocketFactory());
            } catch (LinkageError e) {
                // The platform's own older org.apache.http classes shadow the library's (as on the
                // Robolectric android-all): only http is then available.
                e.printStackTrace();
            }
            PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(schemes.build());
            connectionManager.setMaxTotal(20);
            connectionManager.setDefaultMaxPerRoute(20);
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_MILLIS)
                    .setSocketTimeout(TIMEOUT_MILLIS)
                    .build();
            httpClient = HttpClientBuilder.create()
                    .setConnectionManager(connectionManager)
                    .setDefaultRequestConfig(config)
                    .disableCookieManagement()
                    .build();
        }
        return httpClient;
    }
}
