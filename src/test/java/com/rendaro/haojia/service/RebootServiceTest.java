/*
 * Checks RebootService.restartApp. It finishes the open activity, leaves the activity count at
 * zero and starts RebootService. That service then launches NavigateActivity after a delay and
 * stops itself. The main looper is advanced by hand to pin the delay between 1400 and 1600 ms.
 */
package com.rendaro.haojia.service;

import android.content.Intent;
import android.os.Looper;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.activity.NavigateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RebootServiceTest extends AppTestBase {

    @Test
    public void restartEndsTheAppThenOpensTheLauncherAfterOneAndAHalfSeconds() {
        MainProcessActivity open = Robolectric.buildActivity(MainProcessActivity.class).setup().get();
        RebootService.restartApp();
        assertTrue(open.isFinishing());
        assertEquals(0, MyApplication.getActivityCount());
        // restartApp starts the service rather than the launcher, and the test passes that same
        // intent to buildService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RebootService.class.getName(), start.getComponent().getClassName());

        RebootService service = Robolectric.buildService(RebootService.class, start).create().startCommand(0, 1).get();
        // After 1400 ms nothing has been launched yet; 200 ms more (1600 in all) passes the 1.5 s
        // delay and NavigateActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(NavigateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
