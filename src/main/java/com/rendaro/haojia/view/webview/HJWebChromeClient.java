/*
 * Chrome client bound to one HJWebView. It grants a page's permission request only when the page's
 * host equals the host of the configured server base URL. It copies load progress into the
 * fragment's progress bar and hands file chooser requests to HJWebView.onFileChooser.
 */
package com.rendaro.haojia.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rendaro.haojia.config.ServerConfig;

class HJWebChromeClient extends WebChromeClient {

    protected Context context;
    protected HJWebView hjWebView;

    public HJWebChromeClient(Context context, HJWebView hjWebView) {
        this.context = context;
        this.hjWebView = hjWebView;
    }

    /**
     * Hosts must match exactly: an origin on a subdomain of the server host counts as a different
     * host, so its request is denied.
     */
    @TargetApi(21)
    @CallSuper
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // 只允许本应用服务器的页面使用这些资源
        if (TextUtils.equals(request.getOrigin().getHost(), Uri.parse(ServerConfig.getBaseUrl()).getHost())) {
            // Grants every resource the page asked for in one call.
            request.grant(request.getResources());
        } else {
            request.deny();
        }
    }

    @CallSuper
    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        // WebView reports progress from 0 to 100, which is passed straight to the bar.
        hjWebView.getProgressBar().setProgress(i);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The fragment's result is returned unchanged; true tells WebView the callback will be
        // answered later.
        return hjWebView.onFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
