package com.obvovik.dialer.knox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import app.config.sync.remote.service.ConfigurationService;

import com.obvovik.dialer.AppTestBase;
import com.obvovik.dialer.knox.license.ServiceState;
import com.obvovik.dialer.knox.services.CloudLogger;
import com.obvovik.dialer.knox.services.ProvisionService;
import com.obvovik.dialer.knox.services.WebLoggingService;
import com.obvovik.standin.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;


public class BackendTest extends AppTestBase {

    @Before
    public void serversUp() throws Exception {
        StandInServers.start();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        vendorFile("serial_number.txt", "R58M\n");
    }

    @After
    public void serversDown() {
        StandInServers.stop();
    }

    private void sendLog(String message, String result) {
        CloudLogger.instance.send(app, message, result);
        Intent intent = nextService();
        assertEquals(WebLoggingService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(WebLoggingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void cloudLogReachesTheBackendWithItsPathCleaned() throws Exception {
        ServiceState.instance.setState("key-1");
        sendLog("Device added/ok now", "");
        assertTrue(waitFor(() -> !StandInServers.received().isEmpty()));
        assertEquals("setdevicelog/R58M/Device%20added-ok%20now/NA/key-1", StandInServers.received().get(0));
    }

    @Test
    public void cloudLogWithoutKeySendsNothing() throws Exception {
        sendLog("message", "result");
        Thread.sleep(1000);
        assertTrue(StandInServers.received().isEmpty());
    }

    @Test
    public void provisioningStatusReachesTheBackend() throws Exception {
        ServiceState.instance.setState("key-2");
        Intent intent = new Intent(app, ProvisionService.class).putExtra("ProvisionStatus", "done");
        Robolectric.buildService(ProvisionService.class, intent).create().startCommand(0, 1);
        assertTrue(waitFor(() -> !StandInServers.received().isEmpty()));
        assertEquals("setdeviceprovisionstatus/done/key-2", StandInServers.received().get(0));
    }

    @Test
    public void configurationListIsFetchedForTheKeptProfileAndKept() throws Exception {
        prefs().putString("api_token", "token-1");
        prefs().putString("profile_id", "12");
        Robolectric.buildService(ConfigurationService.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> !prefs().getString("configuration_list").isEmpty()));
        assertTrue(prefs().getString("configuration_list").contains("speed_dial_1"));
    }
}
