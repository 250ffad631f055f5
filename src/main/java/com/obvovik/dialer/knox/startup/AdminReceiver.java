/*
 * Device admin receiver whose enable, disable and password-change callbacks all go to an empty
 * handler, so it holds the admin role without reacting to those events.
 */
package com.obvovik.dialer.knox.startup;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public final class AdminReceiver extends DeviceAdminReceiver {
    // Admin state changes are not acted upon.
    private void onAdminEvent(Context context, String str) {
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // Text the system shows the user before this admin can be disabled.
        return "disable warning";
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        onAdminEvent(context, "Super Kiosk");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        onAdminEvent(context, "Super Kiosk");
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        onAdminEvent(context, "Super Kiosk");
    }
}
