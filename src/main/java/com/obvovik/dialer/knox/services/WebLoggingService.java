/*
 * Sends a log message, its result, the device serial and the install key to a backend as path
 * segments of one queued HTTP request. onHandleIntent acquires the shared ServiceState and
 * normalizes the two extras, then sendLog builds and queues the request. The success and error
 * listeners both release the state and stop the service. If the state holds no install key,
 * sendLog releases it directly and makes no request. CloudLogger starts this service with the two
 * extras.
 */
package com.obvovik.dialer.knox.services;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvovik.dialer.App;
import com.obvovik.dialer.knox.license.EnhancedStringRequest;
import com.obvovik.dialer.knox.license.ServiceState;
import com.obvovik.dialer.knox.utils.DeviceUtils;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class WebLoggingService extends IntentService {
    /**
     * Overwritten for each intent; empty values become NA so that no segment of the path is left
     * empty.
     */
    private String cloudLog = "";
    private String cloudResult = "";
    /**
     * Acquired in onHandleIntent and released once, either in sendLog or in releaseAndStop.
     */
    private ServiceState serviceState;

    public WebLoggingService() {
        super(WebLoggingService.class.getSimpleName());
    }

    private final Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                WebLoggingService.stopAfterRequest(WebLoggingService.this);
            }
        };
    }

    private final Response.Listener<String> successListener() {
        return new Response.Listener<String>() {
            @Override
            public final void onResponse(String response) {
                WebLoggingService.stopAfterRequest(WebLoggingService.this);
            }
        };
    }

    /**
     * Static bridge that the anonymous listeners call to reach the private releaseAndStop.
     */
    public static final void stopAfterRequest(WebLoggingService webLoggingService) {
        webLoggingService.releaseAndStop();
    }

    /**
     * Requires an acquired serviceState. Both request callbacks come here, so the state is
     * released before the service stops.
     */
    private void releaseAndStop() {
        if (this.serviceState != null) {
            this.serviceState.release();
            stopSelf();
            return;
        }
        throw null;
    }

    /**
     * Nothing is sent when the install key is null or empty, and the state is released at once.
     */
    private void sendLog() {
        if (this.serviceState == null) {
            throw null;
        }

        String installKey = this.serviceState.getState();
        if (installKey != null) {
            if (installKey.length() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("https://backend.example/api/v1/setdevicelog/");
                // Segment order is serial, log, result, install key; for example log a/b c and an
                // empty result become a-b%20c and NA.
                sb.append(DeviceUtils.INSTANCE.getDeviceSerial());
                sb.append("/");
                sb.append(this.cloudLog);
                sb.append("/");
                sb.append(this.cloudResult);
                sb.append("/");
                sb.append(installKey);
                String url = sb.toString();
                // Spaces are percent-encoded for the request path.
                String encodedUrl = new Regex(" ").replace(url, "%20");
                // No request body (null); either listener releases the state once the request
                // completes or fails.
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
            this.serviceState = ServiceState.instance.acquire();
            this.cloudLog = intent.getStringExtra("CloudLog");
            // Empty values are swapped for NA before the slash replacement, so neither segment is
            // empty, which would leave a double slash in the path.
            if (this.cloudLog.length() == 0) {
                this.cloudLog = "NA";
            }
            this.cloudResult = intent.getStringExtra("CloudResult");
            if (this.cloudResult.length() == 0) {
                this.cloudResult = "NA";
            }
            // Slashes would split the values into extra path segments.
            this.cloudLog = StringsKt.replace(this.cloudLog, "/", "-", false);
            this.cloudResult = StringsKt.replace(this.cloudResult, "/", "-", false);
            sendLog();
        }
    }
}
