/*
 * The start: runs the app the way Android does, inside Robolectric (the app's Android host here).
 * It plays the device's part only: it gives the app the Knox stand-in service, starts the stand-in
 * servers, opens the launcher activity from the manifest, starts each activity and service the app
 * asks for, runs the main looper, answers the device-admin prompt with "Activate", and prints each
 * screen, service, dialog and toast the app went to, then what the backend stand-in was sent.
 * Run: mvn -q test-compile exec:exec@start
 */
package com.obvovik.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long QUIET_MS = 4000;
    private static final long LIMIT_MS = 90000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<Service> services = new ArrayList<>();
    private Activity current;
    private AlertDialog shownDialog;
    private String shownToast;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("enterprise_policy", new EnterpriseDeviceManager());
        StandInServers.start();
        try {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher: " + launcher.getComponent().getShortClassName());
            open(launcher);
            long start = System.currentTimeMillis();
            long lastEvent = start;
            while (System.currentTimeMillis() - lastEvent < QUIET_MS && System.currentTimeMillis() - start < LIMIT_MS) {
                shadowOf(Looper.getMainLooper()).idle();
                if (step(app)) {
                    lastEvent = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
            for (Service service : services) {
                System.out.println(service.getClass().getSimpleName() + (shadowOf(service).isStoppedBySelf() ? " stopped itself" : " still running"));
            }
            System.out.println("the app rests at: " + (current == null ? "none" : current.getClass().getSimpleName()));
            for (String call : StandInServers.received()) {
                System.out.println("backend stand-in was sent: " + call);
            }
        } finally {
            StandInServers.stop();
        }
    }

    /** Handles what the app asked for since the last step; true if anything happened. */
    private boolean step(Application app) throws Exception {
        boolean happened = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            open(intent);
            happened = true;
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("service: " + type.getSimpleName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
            happened = true;
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != shownDialog) {
            shownDialog = dialog;
            ShadowAlertDialog shadow = shadowOf(dialog);
            System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
            happened = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && ShadowToast.getLatestToast() != null && !toast.equals(shownToast)) {
            shownToast = toast;
            System.out.println("toast: " + toast);
            happened = true;
        }
        return happened;
    }

    private void open(Intent intent) throws Exception {
        // On a device, this request opens a system screen where the user chooses. Here no screen
        // is shown: the admin becomes active at once and RESULT_OK goes to the current activity.
        if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
            ComponentName admin = intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
            System.out.println("device-admin prompt for " + admin.getShortClassName() + ": answered Activate");
            Context context = RuntimeEnvironment.getApplication();
            shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
            shadowOf(current).receiveResult(intent, Activity.RESULT_OK, null);
            return;
        }
        // Android would resolve an intent with no component to a matching activity; here it is
        // only printed and nothing is started.
        if (intent.getComponent() == null) {
            System.out.println("system screen: " + intent.getAction() + " " + intent.getData());
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + type.getSimpleName());
        current = Robolectric.buildActivity(type, intent).setup().get();
    }
}
