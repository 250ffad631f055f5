package com.obvovik.dialer.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvovik.dialer.App;
import com.obvovik.dialer.AppTestBase;
import com.obvovik.dialer.activities.MainActivity;
import com.obvovik.dialer.activities.SplashActivity;
import com.obvovik.dialer.knox.license.LicensesProfileService;
import com.obvovik.dialer.knox.license.LoginService;
import com.obvovik.dialer.knox.license.ServiceState;
import com.obvovik.dialer.knox.license.SubscriptionDialogActivity;
import com.obvovik.dialer.knox.license.SubscriptionService;
import com.obvovik.dialer.knox.utils.ErrorDialogActivity;
import com.obvovik.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

public class LicenceServicesTest extends AppTestBase {

    @Before
    public void serversUp() throws Exception {
        StandInServers.start();
    }

    @After
    public void serversDown() {
        StandInServers.stop();
    }

    private <T extends Service> T start(Class<T> type) {
        return Robolectric.buildService(type).create().startCommand(0, 1).get();
    }

    /** True when a retry is queued on the main looper about 5 s ahead (it is never run here). */
    private boolean retryScheduled() {
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        long ahead = next.toMillis() - SystemClock.uptimeMillis();
        return ahead > 4000 && ahead <= 5000;
    }

    @Test
    public void refusedLoginClearsTokenAnnouncesItAndFallsBackToSubscription() throws Exception {
        prefs().putString("api_token", "old");
        prefs().putString("subscription_code", "12-abc");
        AtomicBoolean announced = new AtomicBoolean();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.set(true);
            }
        }, new IntentFilter("getConfigurationListReceiver"));

        LoginService login = start(LoginService.class);
        assertTrue(waitFor(() -> shadowOf(login).isStoppedBySelf()));
        assertEquals("", prefs().getString("api_token"));
        assertTrue(announced.get());
        assertEquals(SubscriptionService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void loginWithoutNetworkStops() {
        noNetwork();
        LoginService login = start(LoginService.class);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(login).isStoppedBySelf());
        // A sticky restart after the process was killed delivers no intent.
        assertEquals(Service.START_STICKY, login.onStartCommand(null, 0, 2));
    }

    private AlertDialog subscriptionDialog() {
        Robolectric.buildActivity(SubscriptionDialogActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enter(AlertDialog dialog, String code) {
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subscriptionEntryRefusesEmptyAndOverlongCodes() {
        enter(subscriptionDialog(), "");
        assertEquals("Invalid License Code.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        enter(subscriptionDialog(), "x".repeat(100));
        assertEquals("Invalid License Code.", ShadowToast.getTextOfLatestToast());
        assertNull(nextService());
        assertEquals("", prefs().getString("subscription_code"));
    }

    @Test
    public void subscriptionEntryKeepsAGoodCodeAndRegistersIt() {
        enter(subscriptionDialog(), "12-abc");
        assertEquals("12-abc", prefs().getString("subscription_code"));
        assertEquals("12-abc", PreferenceManager.getDefaultSharedPreferences(app).getString("subscription_code", ""));
        assertEquals(SubscriptionService.class.getName(), nextService().getComponent().getClassName());
    }

    @Test
    public void subscriptionCancelAsksMainToExit() {
        subscriptionDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = nextActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("exitApp", false));
    }

    @Test
    public void refusedRegistrationStopsTheSubscriptionService() throws Exception {
        prefs().putString("subscription_code", "12-abc");
        SubscriptionService service = start(SubscriptionService.class);
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertNull(nextService());
    }

    @Test
    public void subscriptionServiceWithoutNetworkStops() throws Exception {
        prefs().putString("subscription_code", "12-abc");
        noNetwork();
        SubscriptionService service = start(SubscriptionService.class);
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceProfilesWithoutSessionEndAtOnce() throws Exception {
        LicensesProfileService service = start(LicensesProfileService.class);
        assertTrue(waitFor(() -> shadowOf(service).isStoppedBySelf()));
        assertFalse(retryScheduled());
    }

    @Test
    public void refusedLicenceProfilesScheduleARetry() throws Exception {
        ServiceState.instance.setState("token-1");
        LicensesProfileService service = start(LicensesProfileService.class);
        assertTrue(waitFor(this::retryScheduled));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    private static Intent elmStatus(String status, int code) {
        return new Intent("edm.intent.action.license.status")
                .putExtra("edm.intent.extra.license.status", status)
                .putExtra("edm.intent.extra.license.errorcode", code);
    }

    @Test
    public void licenceStatusBroadcastsReachTheRegisteredReceiver() {
        Robolectric.buildService(LicensesProfileService.class).create();
        app.sendBroadcast(elmStatus("failure", 601));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retryScheduled());

        app.sendBroadcast(elmStatus("failure", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retryScheduled());
        assertFalse(App.Companion.isElmLicenseActivated());

        app.sendBroadcast(elmStatus("success", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.Companion.isElmLicenseActivated());
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void knoxLicenceError601ShowsTheErrorDialog() {
        Robolectric.buildService(LicensesProfileService.class).create();
        app.sendBroadcast(new Intent("edm.intent.action.knox_license.status")
                .putExtra("edm.intent.extra.knox_license.status", "failure")
                .putExtra("edm.intent.extra.knox_license.errorcode", 601));
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = nextActivity();
        assertEquals(ErrorDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertTrue(dialog.getStringExtra("message").contains("601"));
        assertFalse(retryScheduled());
    }
}
