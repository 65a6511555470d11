/*
 * Checks how the push client id reaches the test server's session map.
 * MainProcessActivity.updateClientId sends it only when the time stored under key_update_clientId
 * is at least thirty minutes old. ReceiverService sends the id from its intent and then stops
 * itself. The @Before step starts the server, loads the debug config and logs in as session-1, so
 * the server has a session to store the id against.
 */
package com.rendaro.haojia.service;

import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.thirdparty.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClientIdRefreshTest extends AppTestBase {

    @Before
    public void logIn() throws Exception {
        startServer("1.3.8", "1.0.0");
        ServerConfig.loadDebugConfig();
        logIn("session-1");
    }

    @Test
    public void resumesSendTheClientIdAtMostOnceInThirtyMinutes() throws Exception {
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        MainProcessActivity activity = Robolectric.buildActivity(MainProcessActivity.class).setup().get();
        // The server keeps the last id sent for each session, so this waits until the device's id
        // has been posted for session-1.
        waitFor(() -> AppUtils.clientId().equals(server.sessions.get("session-1")));
        // The time written by that send, in milliseconds.
        long sent = PrefsHelper.getPrefs().getLong("key_update_clientId", 0);

        // 29 minutes back is 1,740,000 ms, which is too recent, so updateClientId sends nothing
        // and leaves the stored time as it was.
        PrefsHelper.putLong("key_update_clientId", sent - 29 * 60 * 1000);
        activity.updateClientId();
        assertEquals(sent - 29 * 60 * 1000, PrefsHelper.getPrefs().getLong("key_update_clientId", 0));

        // Clearing the server's copy means the wait below passes only after a fresh send; 30
        // minutes back (1,800,000 ms) is old enough to allow one.
        server.sessions.put("session-1", "");
        PrefsHelper.putLong("key_update_clientId", sent - 30 * 60 * 1000);
        activity.updateClientId();
        waitFor(() -> AppUtils.clientId().equals(server.sessions.get("session-1")));
    }

    @Test
    public void receiverServiceSendsTheClientIdThenStops() throws Exception {
        Intent intent = new Intent(app, ReceiverService.class).putExtra("clientId", "client-9");
        // startCommand with flags 0 and start id 7.
        ReceiverService service = Robolectric.buildService(ReceiverService.class, intent).create().startCommand(0, 7).get();
        waitFor(() -> "client-9".equals(server.sessions.get("session-1")));
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }
}
