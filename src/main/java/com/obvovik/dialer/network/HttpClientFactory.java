/*
 * Creates an OkHttpClient whose TLS uses the platform's default trust store, with any setup
 * failure rethrown unchecked.
 */
package com.obvovik.dialer.network;

import okhttp3.OkHttpClient;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class HttpClientFactory {
    public static OkHttpClient createClient() {
        try {
            // Use the platform's default certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            // OkHttp needs the X509TrustManager together with the socket factory, and the default
            // factory supplies it first in its array.
            X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered.
            sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder.build();

        } catch (Exception e) {
            // The checked exceptions are wrapped so that callers such as ApiClient.buildRetrofit
            // need no catch.
            throw new RuntimeException(e);
        }
    }

}
