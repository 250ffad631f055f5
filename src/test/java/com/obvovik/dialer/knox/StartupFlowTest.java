/*
 * Drives the app's start-up flow in Robolectric and checks where each step leads. The flow starts
 * at the launcher entry, goes through the device-admin request, then the Knox check and licence
 * login, then the main screen and the licence wait screen. Each test starts an activity,
 * optionally idles the main looper, and reads the next started activity or service through
 * nextActivity and nextService. An assertNull on one of these means the app started nothing
 * further. Device state comes from Robolectric shadows (active admin, looper clock) and from the
 * static present flag on the CustomDeviceManager stub.
 */
package com.obvovik.dialer.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.app.enterprise.knoxcustom.CustomDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.obvovik.dialer.AppTestBase;
import com.obvovik.dialer.activities.MainActivity;
import com.obvovik.dialer.activities.SplashActivity;
import com.obvovik.dialer.knox.license.LoginService;
import com.obvovik.dialer.knox.startup.AdminReceiver;
import com.obvovik.dialer.knox.startup.BeginActivity;
import com.obvovik.dialer.knox.startup.GetAdminActivity;
import com.obvovik.dialer.knox.startup.LicenseActivity;
import com.obvovik.dialer.knox.startup.StartupActivity;
import com.obvovik.smartdialer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class StartupFlowTest extends AppTestBase {

    /**
     * Registers AdminReceiver as an active admin in the DevicePolicyManager shadow, so
     * StartupActivity finds the admin already granted and takes the path past the admin request.
     */
    private void grantAdmin() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
    }

    @Test
    public void launcherOpensStartup() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must be SplashActivity; by the end of setup() it has
        // already started StartupActivity and is finishing.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertEquals(StartupActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAdminTheAdminIsAskedForAndOnlyGrantReturnsToSplash() {
        // With no active admin, start-up sends the user to GetAdminActivity and starts no service.
        Robolectric.buildActivity(StartupActivity.class).setup();
        Intent getAdmin = nextActivity();
        assertEquals(GetAdminActivity.class.getName(), getAdmin.getComponent().getClassName());
        assertNull(nextService());

        // The same intent is built twice so the refusal and the grant each reach a fresh
        // GetAdminActivity; a cancelled result starts nothing and leaves the screen open.
        Activity refused = Robolectric.buildActivity(GetAdminActivity.class, getAdmin).setup().get();
        Intent request = nextActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminReceiver.class.getName(), admin.getClassName());
        shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertNull(nextActivity());
        assertFalse(refused.isFinishing());

        Activity granted = Robolectric.buildActivity(GetAdminActivity.class, getAdmin).setup().get();
        // nextActivity() here returns the second instance's own ACTION_ADD_DEVICE_ADMIN request,
        // which is answered with RESULT_OK, as if Activate had been pressed.
        shadowOf(granted).receiveResult(nextActivity(), Activity.RESULT_OK, null);
        assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(granted.isFinishing());
    }

    @Test
    public void withAdminAnUnlicensedDeviceGoesToLogin() {
        grantAdmin();
        Robolectric.buildActivity(StartupActivity.class).setup();
        // With the admin granted and CustomDeviceManager present (its default), start-up hands off
        // to LoginService without opening a screen or a dialog.
        assertEquals(LoginService.class.getName(), nextService().getComponent().getClassName());
        assertNull(nextActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // is_knox_support is never written on this path, so the -1 default comes back; compare the
        // next test, where it becomes 1.
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("is_knox_support", -1));
    }

    @Test
    public void aDeviceWithoutCustomDeviceManagerIsToldItIsOld() {
        // With present set to false, CustomDeviceManager.getInstance throws
        // UnsupportedOperationException, which models a device without it.
        CustomDeviceManager.present = false;
        grantAdmin();
        Robolectric.buildActivity(StartupActivity.class).setup();
        // Idling runs the work StartupActivity posted to the main looper; without it, neither the
        // preference nor the dialog would be set when checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("is_knox_support", -1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.deviceisold), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.contactosp), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void beginOpensMainWhichFinishesOnlyWhenAskedToExit() {
        Activity begin = Robolectric.buildActivity(BeginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(begin.isFinishing());

        // exitApp=true makes MainActivity finish during setup; a plain launch of MainActivity
        // stays open.
        Intent exit = new Intent(app, MainActivity.class).putExtra("exitApp", true);
        assertTrue(Robolectric.buildActivity(MainActivity.class, exit).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(MainActivity.class).setup().get().isFinishing());
    }

    @Test
    public void licenceWaitScreenStaysWhileRefusedThenOffersRetry() {
        // While the licence is pending, the screen shows a progress dialog and keeps the retry
        // button invisible.
        Activity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        View retry = screen.findViewById(com.obvovik.dialer.R.id.retry_button);
        assertEquals(View.INVISIBLE, retry.getVisibility());

        // A success status broadcast on its own does not move this screen on: after idling,
        // nothing has been started and the screen is not finishing.
        app.sendBroadcast(new Intent("edm.intent.action.license.status").putExtra("edm.intent.extra.license.status", "success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextActivity());
        assertFalse(screen.isFinishing());

        // idleFor advances the looper clock by 20 seconds and runs the delayed tasks due by then;
        // afterwards retry and the info text are visible and the progress dialog is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(com.obvovik.dialer.R.id.info_text).getVisibility());
        assertFalse(progress.isShowing());

        retry.performClick();
        // Retry restarts the whole flow at StartupActivity.
        assertEquals(StartupActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void licenceWaitScreenWithoutNetworkShowsRetryAtOnce() {
        noNetwork();
        Activity screen = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // Without network, the retry button is shown at once and no progress dialog is ever
        // created.
        assertEquals(View.VISIBLE, screen.findViewById(com.obvovik.dialer.R.id.retry_button).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
