package com.obvovik.dialer.network;

import c.x;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import retrofit2.r;

public class ApiClient {
    public static r buildRetrofit() {
        // The clients configured here are built but not used; requests go through HttpClientFactory
        try {
            TlsSocketFactory sslSocketFactory = new TlsSocketFactory();
            if (sslSocketFactory.getTrustManager() != null) {
                x.b_2 _client = new x.b_2();
                // Timeouts used: 3 minutes for the first setting, 120 seconds for the other two.
                _client.b(3, TimeUnit.MINUTES);
                _client.d(120, TimeUnit.SECONDS);
                _client.f(120, TimeUnit.SECONDS);
                _client.e(sslSocketFactory, sslSocketFactory.getTrustManager());
                _client.a();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            x.b_2 _client = new x.b_2();
            _client.b(3, TimeUnit.MINUTES);
            _client.d(120, TimeUnit.SECONDS);
            _client.f(120, TimeUnit.SECONDS);
            _client.a();
        } catch (KeyStoreException e) {
            e.printStackTrace();
            x.b_2 _client = new x.b_2();
            _client.b(3, TimeUnit.MINUTES);
            _client.d(120, TimeUnit.SECONDS);
            _client.f(120, TimeUnit.SECONDS);
            _client.a();
        } catch (KeyManagementException e) {
            e.printStackTrace();
            x.b_2 _client = new x.b_2();
            _client.b(3, TimeUnit.MINUTES);
            _client.d(120, TimeUnit.SECONDS);
            _client.f(120, TimeUnit.SECONDS);
            _client.a();
        }
        r.b_2 builder = new r.b_2();
        builder.b("https://backend.example/api/v1/");
        builder.a(retrofit2.u.a.a_2.f());
        // The client comes from HttpClientFactory, so any failure there surfaces here as a
        // RuntimeException.
        builder.f(HttpClientFactory.createClient());
        // Every call builds a new instance; nothing is cached between calls.
        return builder.d();
    }
}
