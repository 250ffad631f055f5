/*
 * Singleton that asks WebLoggingService to upload a log line by starting it with an intent holding
 * the message and its result.
 */
package com.obvovik.dialer.knox.services;

import android.content.Context;
import android.content.Intent;

public final class CloudLogger {
    public static final CloudLogger instance;

    private CloudLogger() {
    }

    static {
        instance = new CloudLogger();
    }

    /**
     * The two extra keys here must match the ones WebLoggingService.onHandleIntent reads.
     */
    public final void send(Context context, String logMsg, String logResult) {
        Intent intent = new Intent(context, WebLoggingService.class);
        intent.putExtra("CloudLog", logMsg);
        intent.putExtra("CloudResult", logResult);
        context.startService(intent);
    }
}
