/*
 * Calls HJReactModule's entry points the way scripts would, from a CommonReactActivity set up
 * before each test. invoke passes a type and a string parameter to rnInvokeNative. Each callback
 * argument array is recorded in results, and the main looper is idled so posted work is done
 * before asserting. The tests cover session and client-id updates, the loading HUD, finishing the
 * screen, cache size and cleaning, dialing, sharing, payment and third-party login.
 */
package com.rendaro.haojia.react;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.facebook.react.bridge.Callback;
import com.igexin.sdk.PushManager;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.CommonReactActivity;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.service.GetuiPushService;
import com.rendaro.haojia.thirdparty.AppUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HJReactModuleTest extends AppTestBase {
    private final List<Object[]> results = new ArrayList<>();
    /**
     * Records every callback call in order, so results.get(n) is the nth answer.
     */
    private final Callback callback = args -> results.add(args);
    private CommonReactActivity screen;
    private HJReactModule module;

    @Before
    public void openAReactScreen() throws Exception {
        FileUtils.writeStringToFile(new File(ReactPaths.bundleFile), "// bundle", StandardCharsets.UTF_8);
        screen = Robolectric.buildActivity(CommonReactActivity.class).setup().get();
        module = ReactHelper.getReactPackage().getModule();
    }

    private void invoke(String type, String params) {
        module.rnInvokeNative(type, params, callback);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sessionClientIdHudAndFinish() throws Exception {
        startServer("1.3.8", "1.0.0");
        ServerConfig.loadDebugConfig();
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        // Each step resets the server's entry for js-session to empty so the following wait sees a
        // fresh client-id upload.
        server.sessions.put("js-session", "");
        // updateSessionId stores the session and then uploads the client id under it.
        invoke("updateSessionId", "js-session");
        assertEquals("js-session", MyApplication.getSession());
        waitFor(() -> AppUtils.clientId().equals(server.sessions.get("js-session")));
        server.sessions.put("js-session", "");
        invoke("updateClientId", null);
        waitFor(() -> AppUtils.clientId().equals(server.sessions.get("js-session")));
        server.sessions.put("js-session", "");
        // The map and array variants are called with all-null arguments; the wait that follows
        // needs at least one of them to upload the id again.
        module.rnInvokeNativeWithMap("updateClientId", null, null);
        module.rnInvokeNativeWithArray("updateClientId", null, null);
        waitFor(() -> AppUtils.clientId().equals(server.sessions.get("js-session")));

        // HUD with 1 shows a loading dialog, and HUD with 0 hides that same dialog.
        invoke("HUD", "1");
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(hud.isShowing());
        invoke("HUD", "0");
        assertFalse(hud.isShowing());

        // An unknown type does nothing, in particular it does not finish the screen.
        invoke("nothing", "1");
        assertFalse(screen.isFinishing());
        module.rnInvokeNativeWithBoolean("finish", true, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cacheSizeAndConfirmedCleaning() throws Exception {
        // 2048 bytes under the cache directory: 2048 / 1024 = 2, reported with two decimals as
        // 2.00KB.
        FileUtils.writeByteArrayToFile(new File(screen.getCacheDir(), "img/a.png"), new byte[2048]);
        module.rnInvokeNativeWithCallback("getCacheSize", null, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.00KB", results.get(0)[0]);

        // cleanCache only asks first; the positive button runs the cleaning, which answers true as
        // the second result.
        invoke("cleanCache", null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> results.size() == 2);
        assertEquals(true, results.get(1)[0]);
        assertFalse(new File(screen.getCacheDir(), "img/a.png").exists());
    }

    @Test
    public void callShareDirectPayAndThirdLogin() throws Exception {
        // call opens the dialer with a tel: URI rather than placing the call.
        invoke("call", "10086");
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        // The share JSON's title and shareUrl must reach the share dialog's title and URL.
        invoke("share", "{\"title\":\"好价\",\"content\":\"低价\",\"shareUrl\":\"http://127.0.0.1/g/1\",\"imgUrl\":\"http://127.0.0.1/1.png\"}");
        assertEquals("好价", OnekeyShare.lastShown.getTitle());
        assertEquals("http://127.0.0.1/g/1", OnekeyShare.lastShown.getUrl());

        invoke("directPay", "{\"actionType\":\"alipay\",\"content\":\"order=1\"}");
        waitFor(() -> !results.isEmpty());
        // The payment request answers false through the callback in this setup.
        assertEquals(false, results.get(0)[0]);

        invoke("thirdLogin", "Wechat");
        shadowOf(Looper.getMainLooper()).idle();
        // Without the login client installed, only a toast is shown and no callback result is
        // added, so results stays at one.
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(1, results.size());
    }
}
