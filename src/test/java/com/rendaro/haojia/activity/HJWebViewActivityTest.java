/*
 * Tests how HJWebViewActivity gets a session before it shows its page. Once storage is granted,
 * the activity requests a session from the local BuyerApiServer while a loading dialog shows. When
 * the session arrives, the HJWebView fragment loads the url extra. The tests cover the push client
 * id reaching the server with the session, a session that arrives while the screen is stopped, and
 * the retry dialog after a failed request.
 */
package com.rendaro.haojia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.service.GetuiPushService;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.view.webview.HJWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HJWebViewActivityTest extends AppTestBase {

    private HJWebViewActivity start() {
        // Granting storage before setup lets the session request go out at once; without it, the
        // request waits for the permission result.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        Intent intent = new Intent(app, HJWebViewActivity.class).putExtra("url", "http://127.0.0.1/shop/index.html");
        return Robolectric.buildActivity(HJWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void getsASessionSendsTheClientIdAndShowsThePage() throws Exception {
        startServer("1.3.8", "1.0.0");
        // Push is initialized first so that the app has a client id to send with the session
        // request.
        PushManager.getInstance().initialize(app, GetuiPushService.class);
        HJWebViewActivity activity = start();
        // The first dialog shown is the loading dialog, kept here to check later that it was
        // dismissed.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);

        // Waits until some session on the server is bound to this client id, which happens only
        // after a request carried it.
        waitFor(() -> server.sessions.containsValue(AppUtils.clientId()));
        String session = MyApplication.getSession();
        assertFalse(session.isEmpty());
        assertEquals(AppUtils.clientId(), server.sessions.get(session));
        assertTrue(shadowOf(loading).hasBeenDismissed());
        HJWebView page = (HJWebView) activity.getFragmentManager().findFragmentById(R.id.fragment_hjwebview);
        // webView is a private field of the fragment, read by reflection to get the last URL it
        // loaded.
        WebView webView = (WebView) getField(page, "webView");
        assertEquals("http://127.0.0.1/shop/index.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aSessionThatArrivesAfterTheScreenWasPutAwayStillShowsThePage() throws Exception {
        startServer("1.3.8", "1.0.0");
        ActivityController<HJWebViewActivity> controller = Robolectric.buildActivity(HJWebViewActivity.class,
                new Intent(app, HJWebViewActivity.class).putExtra("url", "http://127.0.0.1/shop/index.html")).setup();
        // The screen is paused, its state saved and then stopped, so the session arrives after the
        // activity has stopped and saved its state.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // storage is allowed while the screen is away: the session request goes out now
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        // The result is handed straight to the RxPermissions fragment, as the system would after
        // the permission dialog.
        controller.get().getFragmentManager().findFragmentByTag("RxPermissions")
                .onRequestPermissionsResult(42, new String[]{WRITE_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> !MyApplication.getSession().isEmpty());
        controller.restart().resume();
        // After restart and resume, the page fragment must exist even though the session came
        // while the screen was away.
        assertNotNull(controller.get().getFragmentManager().findFragmentById(R.id.fragment_hjwebview));
    }

    @Test
    public void aFailedSessionRequestOffersARetryThatAsksAgain() throws Exception {
        startServer("1.3.8", "1.0.0");
        // Stopping the server right after it starts makes the session request fail.
        server.stop();
        HJWebViewActivity activity = start();
        // Two dialogs are expected: the loading dialog and then the retry dialog, with no page
        // fragment added.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog retry = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertTrue(retry.isShowing());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_hjwebview));

        // The positive button sends the request again, and each failed attempt adds two dialogs.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // a new loading dialog, then the retry dialog again once that request fails too
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
