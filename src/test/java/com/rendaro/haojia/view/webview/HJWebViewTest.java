/*
 * Drives HJWebView inside HJWebViewActivity against the test server. It checks the first load's
 * cookie and user agent, which pages get the session cookie and the devices they ask for, the
 * error view, tel links, the file chooser and the JsBridge calls. The @Before step opens URL,
 * waits for the fragment and pulls its WebView out by reflection. Each test then works on the
 * shadow of that same WebView and on the intents the activity starts.
 */
package com.rendaro.haojia.view.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.activity.HJWebViewActivity;
import com.rendaro.haojia.activity.MainProcessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HJWebViewTest extends AppTestBase {
    private static final String URL = "http://127.0.0.1/shop/index.html";
    private HJWebViewActivity activity;
    private HJWebView page;
    private WebView webView;

    @Before
    public void openThePage() throws Exception {
        startServer("1.3.8", "1.0.0");
        // The write-storage permission is granted before the activity starts.
        shadowOf(app).grantPermissions(WRITE_STORAGE);
        activity = Robolectric.buildActivity(HJWebViewActivity.class, new Intent(app, HJWebViewActivity.class)
                .putExtra("url", URL)).setup().get();
        // The fragment is not there as soon as setup returns, so the test waits until it is found.
        waitFor(() -> activity.getFragmentManager().findFragmentById(R.id.fragment_hjwebview) != null);
        page = (HJWebView) activity.getFragmentManager().findFragmentById(R.id.fragment_hjwebview);
        // webView is private to HJWebView, so it is read through getField.
        webView = (WebView) getField(page, "webView");
    }

    @Test
    public void loadsWithTheSessionCookieAndTheAppsUserAgent() {
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The cookie names the app's current session as APPSESSID.
        assertEquals("APPSESSID=" + MyApplication.getSession(), CookieManager.getInstance().getCookie(URL));
        String userAgent = webView.getSettings().getUserAgentString();
        // The device token is added to the user agent, and the app version comes last after
        // a-haojia/.
        assertTrue(userAgent.contains(" deviceId/" + MyApplication.getToken() + " "));
        assertTrue(userAgent.endsWith(" a-haojia/1.3.8"));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void onlyTheServersPagesGetTheSessionCookieAndTheDevicesTheyAskFor() {
        String foreign = "http://shop.other.example/index.html";
        // A page from a foreign host still loads, but no cookie is set for it.
        page.loadUrl(foreign);
        assertEquals(foreign, shadowOf(webView).getLastLoadedUrl());
        assertNull(CookieManager.getInstance().getCookie(foreign));

        List<String> answers = new ArrayList<>();
        // The same camera request comes first from the server's origin and then from a foreign
        // one; only the first is granted, with the resource it asked for.
        for (String origin : new String[]{server.baseUrl(), "http://shop.other.example"}) {
            shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() {
                    return Uri.parse(origin);
                }

                public String[] getResources() {
                    return new String[]{RESOURCE_VIDEO_CAPTURE};
                }

                public void grant(String[] resources) {
                    answers.add("grant " + resources[0]);
                }

                public void deny() {
                    answers.add("deny");
                }
            });
        }
        assertEquals(Arrays.asList("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"), answers);
    }

    @Test
    public void aMainFrameErrorShowsTheErrorViewWhoseButtonReloads() {
        // A dynamic proxy answers only isForMainFrame (true) and getUrl, and every other call
        // returns null.
        WebResourceRequest request = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) true
                        : method.getName().equals("getUrl") ? Uri.parse(URL) : null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        View reload = page.getView().findViewById(R.id.btn_webview_error_reload);
        // The error hides the WebView (INVISIBLE, not GONE) and shows the error view with its
        // reload button.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertTrue(reload.isShown());
        reload.performClick();
        // One click reloads exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void telLinksOpenTheDialer() {
        // The true result means the WebView does not load the tel: URL itself; a dialer intent is
        // started instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:10086"), dial.getData());
    }

    @Test
    public void theFileChooserGivesThePickedFileToThePage() {
        List<Uri[]> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = picked::add;
        // The true result tells the WebView that the page will answer the callback later.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        }));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Request code 1 with RESULT_OK and a data URI hands that URI, as a one-element array, to
        // the callback held since onShowFileChooser.
        page.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, picked.get(0));
    }

    @Test
    public void theJsBridgeGoesBackToastsAnswersThePayWayAndPays() {
        JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface(JsBridge.NAME_EXPOSE_JS);
        // With two history entries, the first goBack steps back and leaves the activity open.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory("http://127.0.0.1/shop/goods.html");
        bridge.goBack();
        // The idle runs whatever goBack posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // With no history left, goBack finishes the activity instead.
        shadowOf(webView).setCanGoBack(false);
        bridge.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        bridge.showToast("已收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // The pay ways come back as a JSON string of yes/no flags, here no for WeChat and yes for
        // Alipay.
        assertEquals("{\"weixin\":\"no\",\"alipay\":\"yes\"}", bridge.getClientPayWay());
        // gotoPay passes its JSON unchanged as payParams to MainProcessActivity with type 101, the
        // pay screen.
        bridge.gotoPay("{\"actionType\":\"alipay\"}");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainProcessActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(101, pay.getIntExtra("type", 0));
        assertEquals("{\"actionType\":\"alipay\"}", pay.getStringExtra("payParams"));

        // shareMessage parses its JSON into the extras of a type 100 share screen.
        bridge.shareMessage("{\"title\":\"好价\",\"shareUrl\":\"http://127.0.0.1/g/1\"}");
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(100, share.getIntExtra("type", 0));
        assertEquals("好价", share.getStringExtra("title"));
        assertEquals("http://127.0.0.1/g/1", share.getStringExtra("shareUrl"));
    }
}
