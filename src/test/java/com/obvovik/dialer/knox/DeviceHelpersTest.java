package com.obvovik.dialer.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obvovik.dialer.App;
import com.obvovik.dialer.AppTestBase;
import com.obvovik.dialer.knox.startup.AdminReceiver;
import com.obvovik.dialer.knox.startup.ForegroundChecker;
import com.obvovik.dialer.knox.utils.DebugLog;
import com.obvovik.dialer.knox.utils.DeviceInfo;
import com.obvovik.dialer.knox.utils.DeviceUtils;
import com.obvovik.dialer.knox.utils.ErrorDialogActivity;
import com.obvovik.dialer.knox.utils.PackageInstallDates;
import com.obvovik.dialer.storage.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;

public class DeviceHelpersTest extends AppTestBase {

    @Test
    public void errorDialogShowsVersionAndUninstallRemovesTheAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, AdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);

        DeviceUtils.INSTANCE.showErrorDialog(app, "Licence", "Contact support");
        Intent intent = nextActivity();
        assertEquals(ErrorDialogActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Licence\nVersion = 1.0 - Code = 1", shadowOf(dialog).getTitle().toString());
        assertEquals("Contact support", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dpm.isAdminActive(admin));
        Intent delete = nextActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.obvovik.dialer", delete.getDataString());
    }

    @Test
    public void serialComesFromTheVendorFileOnlyWithStoragePermission() throws Exception {
        vendorFile("serial_number.txt", "R58M_EXAMPLECO_DASH2\n");
        assertFalse(DeviceUtils.INSTANCE.getDeviceSerial().startsWith("R58M"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("R58M", DeviceUtils.INSTANCE.getDeviceSerial());
        assertEquals("R58M_EXAMPLECO_DASH2\n", prefs().getString("device_serial_number"));
    }

    @Test
    public void subscriptionCodeFileIsKeptWithItsProfileId() throws Exception {
        vendorFile("subscription_code.txt", "12-abc-3");
        assertEquals("12-abc-3", FileUtils.readSubscriptionCode(app));
        assertEquals("12-abc-3", prefs().getString("subscription_code"));
        assertEquals("12-abc-3", App.getStringPreference(app, "subscription_code"));
        assertEquals("12", prefs().getString("profile_id"));
    }

    @Test
    public void md5IsLowerCaseHexPaddedToTwoDigits() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.INSTANCE.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", DeviceUtils.INSTANCE.md5(""));
    }

    @Test
    public void deviceInfoFallsBackWhereNothingIsKnown() {
        DeviceInfo info = DeviceInfo.instance;
        assertEquals(50.0f, info.getBatteryLevel(app), 0.0f);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        assertEquals(90.0f, info.getBatteryLevel(app), 0.001f);

        assertEquals("51.503324, -0.119543", info.getLocation(app));
        App.savePreference(app, "Location", "1.0, 2.0");
        assertEquals("1.0, 2.0", info.getLocation(app));

        assertEquals(-1, info.getIntPreference(app, "is_knox_support"));
        App.putIntPreference(app, "is_knox_support", 1);
        assertEquals(1, info.getIntPreference(app, "is_knox_support"));
        assertEquals("Unknown", info.getAppVersion(app, "no.such.package"));
    }

    @Test
    public void installDateOfAnUnknownPackageIsThePlaceholder() {
        assertEquals("00-00-00 0:0:0", PackageInstallDates.instance.getInstallDate(app, "no.such.package"));
        assertEquals("00-00-00 0:0:0", PackageInstallDates.instance.getInstallDate(app, ""));
        assertTrue(PackageInstallDates.instance.getInstallDate(app, app.getPackageName()).matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void debugLogAppendsTimestampedLinesNamingTheCaller() throws Exception {
        DebugLog.Companion.getInstance().log("first entry");
        DebugLog.Companion.logException(new IllegalStateException("broken"));
        Field path = DebugLog.class.getDeclaredField("logFilePath");
        path.setAccessible(true);
        File file = new File((String) path.get(null));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "samsung_dashboard.txt").getName(), file.getName());
        String[] lines = Files.readString(file.toPath()).split("\n");
        String last = lines[lines.length - 1];
        assertTrue(lines[lines.length - 2].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d   \\[.*DeviceHelpersTest.java:debugLogAppendsTimestampedLinesNamingTheCaller:\\d+] - first entry"));
        assertTrue(last.contains("DebugLog.java:logException:") && last.endsWith("java.lang.IllegalStateException: broken"));
    }

    @Test
    public void appIsInForegroundOnlyWhenAForegroundProcessListsIt() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[] {"other.app", app.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(process));
        assertFalse(ForegroundChecker.INSTANCE.isAppInBackground(app));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        assertTrue(ForegroundChecker.INSTANCE.isAppInBackground(app));
    }
}
