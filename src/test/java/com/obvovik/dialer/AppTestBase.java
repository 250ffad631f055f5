package com.obvovik.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.knoxcustom.CustomDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.obvovik.dialer.knox.license.ServiceState;
import com.obvovik.dialer.knox.startup.KnoxPolicyManager;
import com.obvovik.dialer.storage.PrefsManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Each test gets a fresh app: the app's singletons that outlive an Application are reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void freshApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field prefs = PrefsManager.class.getDeclaredField("instance");
        prefs.setAccessible(true);
        prefs.set(null, null);
        Field knox = KnoxPolicyManager.class.getDeclaredField("instance");
        knox.setAccessible(true);
        knox.set(null, null);
        shadowOf(app).setSystemService("enterprise_policy", new EnterpriseDeviceManager());
        ServiceState.instance.setState("");
        CustomDeviceManager.present = true;
    }

    /** Writes a file into VendorFiles, where the device keeps its serial and subscription code. */
    protected File vendorFile(String name, String text) throws Exception {
        File vendor = new File(app.getExternalFilesDir(null).toString().split("/Android")[0], "VendorFiles");
        vendor.mkdirs();
        File file = new File(vendor, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    protected PrefsManager prefs() {
        return PrefsManager.getInstance(app);
    }

    protected void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the main looper's due tasks until the condition holds or 20 s pass. */
    protected boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
