/*
 * Starts the app in Robolectric from the launcher intent and prints where it ends up: whether the
 * splash finished, which activity was started next, and the React module name and initial
 * properties of the root view in that screen's rn_contaner. It asserts nothing, so it fails only
 * on an exception. One such case is no next activity within the 100 polling rounds, which leaves
 * next null.
 */
package com.rendaro.haojia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.rendaro.haojia.activity.NavigateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does, in Robolectric: a debuggable build (so hj_server in
 * /sdcard/configtest.txt is read), storage allowed when asked, the launcher's splash, then the
 * screen on top after two seconds. Run by the README's start command; the test run leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Clearing TestApp.FILES gives a fresh install, because the files folder is shared by the
        // whole run.
        org.apache.commons.io.FileUtils.deleteDirectory(TestApp.FILES);
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The intent comes from the package manager's launch lookup, so the splash gets the same
        // action and categories as a real launch.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(NavigateActivity.class, launch).setup().get();
        Intent next = null;
        // Each round sleeps 50 ms of real time for background work and advances the looper clock
        // by 100 ms, so a two-second delay passes after about 20 rounds.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("Splash finished: " + splash.isFinishing());
        // The next screen is built from the class named in the started intent, with that same
        // intent, so it sees the same extras.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity top = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen on top: " + top.getClass().getName());
        // The root view is expected as the first child of rn_contaner; a screen without that
        // container fails here with a NullPointerException.
        ReactRootView root = (ReactRootView) ((ViewGroup) top.findViewById(R.id.rn_contaner)).getChildAt(0);
        System.out.println("React module: " + root.getJSModuleName());
        Bundle props = root.getAppProperties();
        for (String key : props.keySet()) {
            System.out.println("  " + key + " = " + props.get(key));
        }
    }
}
