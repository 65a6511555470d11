/*
 * A base for Robolectric tests that each need a fresh app. Before each test, it empties the shared
 * files folder and, by reflection, resets statics of the app and the push SDK that outlive an
 * activity. startServer points a debuggable app at a local BuyerApiServer by rewriting
 * /sdcard/configtest.txt, and the After step stops the server and puts the earlier file back.
 * waitFor lets tests wait on background work while the main looper keeps running.
 */
package com.rendaro.haojia;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.rendaro.common.rnupdate.RnUpdateManager;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.DownloadHelper;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.react.ReactHelper;
import com.rendaro.haojia.wxapi.WXPayEntryActivity;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import buyerapi.BuyerApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts each test on a new app: the statics that the app keeps across activities are reset. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String WRITE_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final File CONFIG = new File("/sdcard/configtest.txt");

    protected Application app;
    protected BuyerApiServer server;
    protected File serverFolder;
    private byte[] savedConfig;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FileUtils.deleteDirectory(TestApp.FILES);
        // Each field is set to what a new process would hold, so no state from the previous test
        // carries over.
        setStatic(PrefsHelper.class, "prefs", null);
        setStatic(RnUpdateManager.class, "instance", null);
        setStatic(ReactHelper.class, "reactHost", null);
        setStatic(ReactHelper.class, "reactPackage", null);
        setStatic(DownloadHelper.class, "instance", null);
        // host is set to a fixed value, not null.
        setStatic(ServerConfig.class, "host", "wap.shop.example");
        setStatic(WXPayEntryActivity.class, "pendingResult", null);
        ((List<?>) getStatic(MyApplication.class, "activities")).clear();
        // The PushManager instance itself survives between tests, so its client id and service are
        // cleared on that object.
        setField(PushManager.getInstance(), "clientId", null);
        setField(PushManager.getInstance(), "intentService", null);
    }

    @After
    public void stopServer() throws Exception {
        // Only tests that called startServer touched the config file, so only they restore it: the
        // saved bytes are written back, or the file is deleted if none existed.
        if (server != null) {
            server.stop();
            if (savedConfig != null) {
                FileUtils.writeByteArrayToFile(CONFIG, savedConfig);
            } else {
                CONFIG.delete();
            }
        }
    }

    /**
     * Starts the buyer API stand-in on a free port and points a debuggable app at it through
     * hj_server in /sdcard/configtest.txt (the file is restored after the test).
     */
    protected void startServer(String latest, String lowest) throws Exception {
        // latest and lowest go to the server as given; the tests here pass 1.3.8 and 1.0.0.
        serverFolder = new File(app.getCacheDir(), "server");
        serverFolder.mkdirs();
        server = new BuyerApiServer(serverFolder, 0, latest, lowest);
        // The existing file is read before it is overwritten, so stopServer can restore it.
        savedConfig = CONFIG.isFile() ? FileUtils.readFileToByteArray(CONFIG) : null;
        FileUtils.writeStringToFile(CONFIG, "hj_server=" + server.baseUrl() + "\n", StandardCharsets.UTF_8);
        // The flag is set on the shared ApplicationInfo and stays set for the rest of the test.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** Logs in with a session that the buyer API stand-in knows. */
    protected void logIn(String session) {
        // The session is registered on the server with an empty value before it is stored in the
        // app.
        server.sessions.put(session, "");
        MyApplication.setSessionId(session);
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms give about ten seconds of real time before the test fails with
        // 'timed out'. The condition is checked right after each idle, so work posted to the main
        // looper counts in the same round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * These helpers find private fields by their exact declared name; a renamed field throws
     * NoSuchFieldException, which fails the test.
     */
    protected static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object getField(Object target, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared on that class, not
        // inherited ones, so the target's own class must declare the name.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
