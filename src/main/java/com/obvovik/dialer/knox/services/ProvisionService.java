/*
 * Reports a device provisioning status to a backend through an HTTP request queued via App. Each
 * handled intent acquires the shared ServiceState and reads the status extra. sendStatus then
 * builds a URL from the status and the install key the state holds. When a request is queued, its
 * success or error listener releases the state and stops the service. When there is no key,
 * sendStatus releases the state itself, so every path needs onHandleIntent to have set
 * serviceState first.
 */
package com.obvovik.dialer.knox.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovik.dialer.App;
import com.obvovik.dialer.knox.license.EnhancedStringRequest;
import com.obvovik.dialer.knox.license.ServiceState;

import kotlin.text.Regex;

public final class ProvisionService extends IntentService {
    /**
     * Set from the ProvisionStatus extra and used as one path segment; if the extra is absent this
     * becomes null, and StringBuilder appends it as the text null.
     */
    private String provisionStatus = "";
    /**
     * Acquired once per intent and released once, either in sendStatus or by a request listener.
     */
    private ServiceState serviceState;

    public ProvisionService() {
        super(ProvisionService.class.getSimpleName());
    }

    /**
     * A failed request ends like a successful one: the service state is released and the service
     * stops.
     */
    private final Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                ProvisionService.stopAfterRequest(ProvisionService.this);
            }
        };
    }

    private final Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                ProvisionService.stopAfterRequest(ProvisionService.this);
            }
        };
    }

    /**
     * Static bridge that the anonymous listeners call to reach the private releaseAndStop.
     */
    public static final void stopAfterRequest(ProvisionService provisionService) {
        provisionService.releaseAndStop();
    }

    /**
     * Requires onHandleIntent to have acquired serviceState first. The release happens before
     * stopSelf.
     */
    private void releaseAndStop() {
        if (this.serviceState == null) {
            throw null;
        }
        this.serviceState.release();
        stopSelf();
    }

    /**
     * Nothing is sent when the install key is null or empty. No callback runs then, so
     * serviceState is released here.
     */
    private void sendStatus() {
        if (this.serviceState == null) {
            throw null;
        }
        String installKey = this.serviceState.getState();
        if (installKey != null) {
            if (installKey.length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("https://backend.example/api/v1/setdeviceprovisionstatus/");
                // The status goes into the path unchanged apart from spaces, so a status of in
                // progress ends up as in%20progress.
                sb.append(this.provisionStatus);
                sb.append("/");
                sb.append(installKey);
                String url = sb.toString();
                // Spaces are percent-encoded for the request path.
                String encodedUrl = new Regex(" ").replace(url, "%20");
                // No request body is passed (null); releasing the state waits for the response or
                // error callback.
                EnhancedStringRequest request = new EnhancedStringRequest(encodedUrl, null, successListener(), errorListener());
                App.Companion.addToRequestQueue(request, "");
                return;
            }
        }
        this.serviceState.release();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The state is acquired before any extra is read, so each later path has a state to
            // release.
            this.serviceState = ServiceState.instance.acquire();
            this.provisionStatus = intent.getStringExtra("ProvisionStatus");
            sendStatus();
        }
    }
}
