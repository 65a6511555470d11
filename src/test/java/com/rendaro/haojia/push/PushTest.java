/*
 * Follows push handling through the app's services. Launching the splash with a session starts the
 * push service and an intent service carrying the client id. Running that intent through
 * GetuiIntentService starts ReceiverService with the id, which sends it to the server under the
 * session. A transmitted payload of type hjtongzhi posts a notification. MainReceiver turns that
 * notification's tap intent into either a web screen or MainActivity with a NextIntent. It adds
 * the single-top flag once a MainActivity is registered.
 */
package com.rendaro.haojia.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.HJWebViewActivity;
import com.rendaro.haojia.activity.MainActivity;
import com.rendaro.haojia.activity.NavigateActivity;
import com.rendaro.haojia.data.NextIntent;
import com.rendaro.haojia.receiver.MainReceiver;
import com.rendaro.haojia.service.GetuiIntentService;
import com.rendaro.haojia.service.GetuiPushService;
import com.rendaro.haojia.service.ReceiverService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    /**
     * Drains the queue of started service intents, discarding those for other services, until one
     * for the given class appears; waitFor retries while the queue is empty. Discarded intents are
     * gone for later calls, and the array holds the result because the lambda cannot assign a
     * local.
     */
    private Intent nextService(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedService();
            while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
                intent = shadowOf(app).getNextStartedService();
            }
            found[0] = intent;
            return intent != null;
        });
        return found[0];
    }

    @Test
    public void theClientIdFromThePushSdkIsSentToTheServer() throws Exception {
        startServer("1.3.8", "1.0.0");
        logIn("s");
        // Without the permission, the splash would not reach the point where push starts.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        Robolectric.buildActivity(NavigateActivity.class).setup();
        assertEquals(GetuiPushService.class.getName(), nextService(GetuiPushService.class).getComponent().getClassName());
        Intent clientId = nextService(GetuiIntentService.class);

        // The start id only needs to be distinct from the one used for ReceiverService later.
        Robolectric.buildService(GetuiIntentService.class, clientId).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = nextService(ReceiverService.class);
        assertEquals(PushManager.getInstance().getClientid(app), send.getStringExtra("clientId"));
        Robolectric.buildService(ReceiverService.class, send).create().startCommand(0, 2);
        // Waits until the server has stored the SDK's client id against session s.
        waitFor(() -> PushManager.getInstance().getClientid(app).equals(server.sessions.get("s")));
    }

    /**
     * Builds a transmit-action intent with the payload as UTF-8 bytes, runs it through the intent
     * service, and idles so any notification is posted before asserting.
     */
    private void receive(String payload) {
        Intent message = new Intent(app, GetuiIntentService.class).setAction(GTIntentService.ACTION_TRANSMIT)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        Robolectric.buildService(GetuiIntentService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNoticeShowsANotificationThatOpensItsJump() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pushType other than hjtongzhi must post no notification at all.
        receive("{\"pushType\":\"other\",\"extInfo\":[\"\",\"t\",\"\",\"c\"],\"renderInfo\":{\"jumpType\":\"web\",\"jumpValue\":\"v\"}}");
        assertEquals(0, shadowOf(notifications).size());

        receive("{\"pushType\":\"hjtongzhi\",\"extInfo\":[\"\",\"降价\",\"12:00\",\"您关注的商品降价了\"],"
                + "\"renderInfo\":{\"jumpType\":\"web\",\"jumpValue\":\"http://127.0.0.1/shop/list.html\"}}");
        Notification notification = shadowOf(notifications).getNotification(0);
        // The content text comes from the fourth extInfo entry, while the title is the notice
        // heading rather than any extInfo entry.
        assertEquals("好价通知", shadowOf(notification).getContentTitle());
        assertEquals("您关注的商品降价了", shadowOf(notification).getContentText());
        // The saved intent of the notification's PendingIntent is delivered to MainReceiver by
        // hand, as a tap would.
        new MainReceiver().onReceive(app, shadowOf(notification.contentIntent).getSavedIntent());
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(HJWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/shop/list.html", web.getStringExtra("url"));
        // The receiver starts activities from a non-activity context, so NEW_TASK must be set.
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // a jump the app doesn't know goes to React through the main screen
        receive("{\"pushType\":\"hjtongzhi\",\"extInfo\":[\"\",\"降价\",\"12:00\",\"c\"],"
                + "\"renderInfo\":{\"jumpType\":\"goods\",\"jumpValue\":\"1\"}}");
        Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        new MainReceiver().onReceive(app, tap);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(100, open.getIntExtra("from", 0));
        NextIntent jump = open.getParcelableExtra("nextIntent");
        assertEquals("goods", jump.getType());
        assertEquals("1", jump.getValue());
        // No MainActivity is registered yet, so the intent starts a fresh one without SINGLE_TOP.
        assertFalse((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // Registering an unlaunched MainActivity makes the receiver reuse the existing screen with
        // SINGLE_TOP, and only one activity is started.
        MyApplication.addActivity(Robolectric.buildActivity(MainActivity.class).get());
        new MainReceiver().onReceive(app, tap);
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
