/*
 * Formats the time a package was first installed, using the package manager's firstInstallTime and
 * the default locale, and returns a fixed placeholder for a null, empty or unknown package name.
 */
package com.obvovik.dialer.knox.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PackageInstallDates {
    public static final PackageInstallDates instance = new PackageInstallDates();

    private PackageInstallDates() {
    }

    public final String getInstallDate(Context context, String packageName) {
        if (packageName != null) {
            try {
                if (packageName.length() != 0) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    // The pattern puts two spaces between the date and the time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.getDefault());
                    return sdf.format(new Date(packageInfo.firstInstallTime));
                }
            } catch (Exception e) {
                // Unknown package: the placeholder date is returned.
            }
        }
        return "00-00-00 0:0:0";
    }
}
