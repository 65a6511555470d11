/*
 * Checks the splash screen's first launch. With storage permission granted, it unpacks the
 * packaged React archive into the base directory and records the archive checksum and bundle
 * version in preferences. It then starts MainActivity and finishes itself after about two seconds
 * of main-looper time. The test waits on the checksum preference because unpacking completes
 * outside the test thread. It then advances the looper clock in two steps to pin the delay between
 * 1.9 and 2.1 seconds.
 */
package com.rendaro.haojia.activity;

import android.content.Intent;
import android.os.Looper;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.react.ReactPaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigateActivityTest extends AppTestBase {

    @Test
    public void launchUnpacksTheBaseBundleThenOpensMainAfterTwoSeconds() throws Exception {
        // Granted before setup so that the launch already sees the permission.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        ActivityController<NavigateActivity> controller = Robolectric.buildActivity(NavigateActivity.class).setup();
        NavigateActivity splash = controller.get();

        waitFor(() -> !PrefsHelper.get("key_rn_bundle_zip_md5").isEmpty());
        String bundleDir = ReactPaths.getBaseDir() + "bundle" + File.separator;
        assertTrue(new File(ReactPaths.bundleFile).isFile());
        assertTrue(new File(bundleDir + "drawable-mdpi/images_logo.png").isFile());
        // The unpacked bundle is expected to keep the drawable folders but not leave a res entry
        // behind.
        assertFalse(new File(bundleDir + "res").exists());
        assertEquals("8f4a219d14c4bd7973ef7dc756a3a544", PrefsHelper.get("key_rn_bundle_zip_md5"));
        assertEquals("1.3.8", PrefsHelper.get("key_rn_bundle_version"));

        // At 1900 ms nothing may have started yet; the next 200 ms crosses the two-second mark and
        // must produce the MainActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
