/*
 * Builds the Retrofit instance for the backend API, with Gson conversion and the TLS-configured
 * client from HttpClientFactory.
 */
package com.obvovik.dialer.network;

import okhttp3.OkHttpClient;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * Each call builds a new Retrofit and a new client, and nothing is cached between calls.
     */
    public static Retrofit buildRetrofit() {
        // The clients configured here are built but not used; requests go through HttpClientFactory
        try {
            TlsSocketFactory sslSocketFactory = new TlsSocketFactory();
            // The three catch blocks below handle checked exceptions from creating
            // TlsSocketFactory. Each prints the stack trace and carries on, so a failure there
            // never stops the method from reaching the Retrofit setup.
            if (sslSocketFactory.getTrustManager() != null) {
                OkHttpClient.Builder client = new OkHttpClient.Builder();
                client.connectTimeout(3, TimeUnit.MINUTES);
                client.readTimeout(120, TimeUnit.SECONDS);
                client.writeTimeout(120, TimeUnit.SECONDS);
                client.sslSocketFactory(sslSocketFactory, sslSocketFactory.getTrustManager());
                client.build();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.connectTimeout(3, TimeUnit.MINUTES);
            client.readTimeout(120, TimeUnit.SECONDS);
            client.writeTimeout(120, TimeUnit.SECONDS);
            client.build();
        } catch (KeyStoreException e) {
            e.printStackTrace();
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.connectTimeout(3, TimeUnit.MINUTES);
            client.readTimeout(120, TimeUnit.SECONDS);
            client.writeTimeout(120, TimeUnit.SECONDS);
            client.build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            client.connectTimeout(3, TimeUnit.MINUTES);
            client.readTimeout(120, TimeUnit.SECONDS);
            client.writeTimeout(120, TimeUnit.SECONDS);
            client.build();
        }
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://backend.example/api/v1/");
        // Gson parses response bodies, which is what lets endpoints return JsonObject.
        builder.addConverterFactory(GsonConverterFactory.create());
        // Unlike the block above, this call can throw, because createClient turns any TLS setup
        // failure into a RuntimeException.
        builder.client(HttpClientFactory.createClient());
        return builder.build();
    }
}
