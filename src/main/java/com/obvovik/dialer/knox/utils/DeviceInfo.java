/*
 * Singleton that gathers device and app facts as display strings or numbers: battery percent,
 * maker and model, OS version, IPv4 addresses, Wi-Fi MAC, a stored location and an app's version
 * name. Each getter reads its platform source directly, and the getters share no state. Most fall
 * back to a fixed value such as Unknown when the source is empty or throws.
 */
package com.obvovik.dialer.knox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obvovik.dialer.App;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import kotlin.text.StringsKt;

public final class DeviceInfo {
    public static final DeviceInfo instance = new DeviceInfo();

    private DeviceInfo() {
    }

    public final float getBatteryLevel(Context context) {
        int level = -1;
        int scale;
        try {
            Intent batteryStatus = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            if (batteryStatus != null) {
                level = batteryStatus.getIntExtra("level", -1);
                scale = batteryStatus.getIntExtra("scale", -1);
                // Reads the sticky battery intent by registering with a null receiver; level 45
                // with scale 50 gives 90.0, and a missing extra gives 50.
                return level != -1 && scale != -1 ? (((float) level) / scale) * 100.0f : 50.0f;
            }
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
            // Setting scale to -1 makes every exception path return 50.
            scale = -1;
            return level != -1 && scale != -1 ? (((float) level) / scale) * 100.0f : 50.0f;
        }
    }

    public final String getDeviceModel() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.MANUFACTURER);
            sb.append(" - ");
            sb.append(Build.MODEL);
            return sb.toString();
        } catch (Exception e) {
            return "Unknown";
        }
    }

    /**
     * Returns -1 when the key is not stored.
     */
    public final int getIntPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public final String getIpAddress(Context context) {
        StringBuilder ipAddress = new StringBuilder();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface intf = nis.nextElement();
                Enumeration<InetAddress> addrs = intf.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress inetAddress = addrs.nextElement();
                    // Keeps only non-loopback addresses whose class is exactly Inet4Address, and
                    // joins several matches with newlines.
                    if (!(inetAddress.isLoopbackAddress() || !inetAddress.getClass().equals(Inet4Address.class))) {
                        if (ipAddress.length() > 0) {
                            ipAddress.append("\n");
                        }
                        ipAddress.append(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
        }
        if (ipAddress.length() == 0) {
            return "Unknown";
        }
        return ipAddress.toString().trim();
    }

    public final String getLocation(Context context) {
        String lastKnownPosition = App.Companion.getStringPreference(context, "Location");
        if (lastKnownPosition == null) {
            throw null;
        }
        // A stored but empty location falls back to the fixed coordinates.
        return (lastKnownPosition == null || lastKnownPosition.length() == 0) ? "51.503324, -0.119543" : lastKnownPosition;
    }

    public final String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                // Only the interface named wlan0, compared ignoring case, is used, and the first
                // match decides the result.
                if (StringsKt.equals(nif.getName(), "wlan0", true)) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder macAddress = new StringBuilder();
                        for (byte b : macBytes) {
                            // Masking with 255 turns the signed byte into 0..255, and toHexString
                            // adds no leading zero, so the bytes -1 and 10 give ff and a.
                            macAddress.append(Integer.toHexString(b & 255) + ":");
                        }
                        if (macAddress.length() > 0) {
                            // Drops the trailing colon the loop leaves behind.
                            macAddress.deleteCharAt(macAddress.length() - 1);
                        }
                        return macAddress.toString();
                    }
                    // A wlan0 with no hardware address yields an empty string, not the default.
                    return "";
                }
            }
            // No wlan0 interface, or any exception, gives this fixed default.
            return "02:00:00:00:00:00";
        } catch (Exception e) {
            return "02:00:00:00:00:00";
        }
    }

    public final String getOsVersion() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.VERSION.RELEASE);
            sb.append(" - ");
            sb.append(Build.VERSION.INCREMENTAL);
            sb.append(" - ");
            sb.append(Build.VERSION.SDK_INT);
            return sb.toString();
        } catch (Exception e) {
            return "Unknown";
        }
    }

    public final String getAppVersion(Context context, String packageName) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // Any Throwable, such as one for an unknown package, maps to Unknown.
            return pInfo.versionName;
        } catch (Throwable th) {
            return "Unknown";
        }
    }
}
