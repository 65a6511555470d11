/*
 * Tests RnUpdateManager's bundle updates. Before each test, the packaged base bundle is installed,
 * a local BuyerApiServer is started, and the server folder gets a 1.3.9 bundle, made from the base
 * bundle by one inserted marker and one appended line, plus one new image. The tests cover a patch
 * that is merged and then applied on the next resume, a local bundle changed so that a merge
 * cannot give 1.3.9, a download over a longer file, and retries that pause after repeated
 * failures.
 */
package com.rendaro.common.rnupdate;

import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.rendaro.common.download.FileDownloader;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.MainActivity;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.react.ReactHelper;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RnUpdateManagerTest extends AppTestBase {
    private String baseBundle;
    private String newBundle;

    @Before
    public void installBaseBundleAndServeANewerOne() throws Exception {
        List<Boolean> done = new ArrayList<>();
        // The list records the callback's result, and waitFor runs the main looper until it
        // arrives.
        RnUpdateManager.getInstance().prepareBaseBundle(app, done::add);
        waitFor(() -> !done.isEmpty());
        baseBundle = FileUtils.readFileToString(new File(RnPaths.bundleEntryPath), StandardCharsets.UTF_8);
        // The new bundle differs from the base in a comment after registerComponent and a trailing
        // console line, so the two are easy to tell apart in assertions.
        newBundle = baseBundle.replace("registerComponent", "registerComponent /* 1.3.9 */") + "console.log('1.3.9');\n";

        // loadDebugConfig must run after startServer, so that it reads the hj_server line just
        // written and sends requests to this server.
        startServer("1.3.8", "1.0.0");
        ServerConfig.loadDebugConfig();
        FileUtils.writeStringToFile(new File(serverFolder, "bundles/1.3.9/index.android.bundle"), newBundle, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(serverFolder, "bundles/1.3.9/res/drawable-mdpi/images_new.png"), "png", StandardCharsets.UTF_8);
    }

    /**
     * Tests that skip this leave the server without a 1.3.8 bundle, and every update check then
     * fails.
     */
    private void serveTheBaseBundleToo() throws Exception {
        FileUtils.writeStringToFile(new File(serverFolder, "bundles/1.3.8/index.android.bundle"), baseBundle, StandardCharsets.UTF_8);
    }

    private String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
    }

    @Test
    public void aPatchIsMergedAndTheNextResumeAppliesItAndReloadsReact() throws Exception {
        serveTheBaseBundleToo();
        // setup takes MainActivity through create, start and resume, which is expected to start a
        // check. The current React context is saved to show a reload later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ReactApplicationContext before = ReactHelper.getReactHost().getReactInstanceManager().getCurrentReactContext();
        // The pending version is recorded once the merged bundle sits in the updated folder, while
        // the live entry bundle stays at the base until the next resume.
        waitFor(() -> "1.3.9".equals(PrefsHelper.get("key_rn_bundle_new_version")));
        assertEquals(newBundle, read(RnPaths.updatedBundlePath));
        assertTrue(new File(RnPaths.updatedDir + "drawable-mdpi/images_new.png").isFile());
        // The image is expected directly under the updated folder, with the server's res prefix
        // removed.
        assertFalse(new File(RnPaths.updatedDir + "res").exists());
        assertEquals(baseBundle, read(RnPaths.bundleEntryPath));

        // One pause and resume moves the update into the live folder, removes the updated folder,
        // records 1.3.9 as the current version and replaces the React context.
        main.pause().resume();
        assertEquals(newBundle, read(RnPaths.bundleEntryPath));
        assertTrue(new File(RnPaths.bundleDir + "drawable-mdpi/images_new.png").isFile());
        assertFalse(new File(RnPaths.updatedDir).exists());
        assertEquals("1.3.9", PrefsHelper.get("key_rn_bundle_version"));
        assertNotSame(before, ReactHelper.getReactHost().getReactInstanceManager().getCurrentReactContext());
    }

    @Test
    public void aMergeWithTheWrongMd5FallsBackToTheFullBundle() throws Exception {
        serveTheBaseBundleToo();
        // With a line prefixed, the local bundle no longer equals 1.3.8, so a patch applied to it
        // cannot produce the 1.3.9 file.
        FileUtils.writeStringToFile(new File(RnPaths.bundleEntryPath), "// changed here\n" + baseBundle, StandardCharsets.UTF_8);
        List<Boolean> done = new ArrayList<>();
        // Only this first check reports; the overlapping one passes no callback, so done holds a
        // single true at the end.
        RnUpdateManager.getInstance().checkUpdate(true, done::add);
        // a screen resumes while it runs
        RnUpdateManager.getInstance().checkUpdate(false, null);
        waitFor(() -> !done.isEmpty());
        assertEquals(true, done.get(0));
        assertEquals(newBundle, read(RnPaths.updatedBundlePath));
        assertTrue(new File(RnPaths.updatedDir + "drawable-mdpi/images_new.png").isFile());
        assertEquals("1.3.9", PrefsHelper.get("key_rn_bundle_new_version"));
        // with the update waiting, the next check answers at once
        RnUpdateManager.getInstance().checkUpdate(false, done::add);
        assertEquals(2, done.size());
    }

    @Test
    public void aDownloadReplacesALongerFileWhole() throws Exception {
        // The target already holds a longer file. If the download wrote over it instead of
        // replacing it, the old tail would remain after 'new apk'.
        File apk = new File(serverFolder, "apk/haojia-1.4.0.apk");
        FileUtils.writeStringToFile(apk, "new apk", StandardCharsets.UTF_8);
        File saved = new File(RnPaths.getRootDir(), "download/haojia.apk");
        FileUtils.writeStringToFile(saved, "an older and longer apk", StandardCharsets.UTF_8);
        List<Boolean> done = new ArrayList<>();
        // The listener records true on success and false on failure, so the first entry tells
        // which one came.
        new FileDownloader(server.baseUrl() + "/apk/haojia-1.4.0.apk", saved.getPath(), new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                done.add(true);
            }

            @Override
            public void onFailure() {
                done.add(false);
            }
        }).start();
        waitFor(() -> !done.isEmpty());
        assertEquals(true, done.get(0));
        assertEquals("new apk", read(saved.getPath()));
    }

    @Test
    public void repeatedFailuresOfOnePatchPauseItsRetries() throws Exception {
        // without 1.3.8 on the server there is no patch to download: each check fails
        List<Boolean> done = new ArrayList<>();
        // Each round waits for its own callback, then idles the looper so the failure is counted
        // before the next check starts.
        for (int round = 1; round <= 4; round++) {
            RnUpdateManager.getInstance().checkUpdate(false, done::add);
            int finished = round;
            waitFor(() -> done.size() == finished);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // three failures pause the fourth check within the error window
        assertEquals(3, getField(RnUpdateManager.getInstance(), "errorCount"));
        assertFalse(new File(RnPaths.updatedDir).exists());
    }
}
