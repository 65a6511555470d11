/*
 * Web view client that drives HJWebView's loading UI. Page start shows the progress bar and the
 * WebView and hides the error view, and page finish hides the bar. A main-frame load error hides
 * both and shows the error view. Of the two onReceivedError overloads, the request-based one
 * handles API 23 and above and the older one acts only below 23. tel: links are handed to the
 * system instead of being loaded.
 */
package com.rendaro.haojia.view.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendaro.haojia.model.UriWrapper;
import com.rendaro.haojia.thirdparty.Logger;

/**
 * @Description WebViewClient的基类，定义一些通用的操作
 */

class HJWebViewClient extends WebViewClient {
    protected Context context;
    /**
     * Held strongly for the client's lifetime, which is tied to the WebView the fragment owns.
     */
    private HJWebView hjWebView;

    public HJWebViewClient(Context context, HJWebView hjWebView) {
        this.context = context;
        this.hjWebView = hjWebView;
    }

    @TargetApi(23)
    @CallSuper
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        // Sub-resource failures such as one broken image are ignored; only a failed main document
        // shows the error page.
        if (request.isForMainFrame()){
            showErrorPage(webView);
        }
    }

    @CallSuper
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The SDK check keeps this overload from acting on API 23 and above, where the
        // request-based overload already handles errors.
        if(Build.VERSION.SDK_INT < 23){
            showErrorPage(view);
        }
    }

    /**
     * 显示错误页面
     * @param webView 显示错误页面的WebView
     */
    private void showErrorPage(WebView webView) {
        hjWebView.getProgressBar().setVisibility(View.GONE);
        // Hidden rather than removed, so it can be shown again on the next page start.
        webView.setVisibility(View.INVISIBLE);
        hjWebView.setErrorViewVisible(true);
        hjWebView.setHasError(true);
    }

    @CallSuper
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.logInfo(url);
        // Every page start resets the error state, including one started by the error view's
        // reload button.
        hjWebView.getProgressBar().setVisibility(View.VISIBLE);
        hjWebView.setErrorViewVisible(false);
        hjWebView.setHasError(false);
        view.setVisibility(View.VISIBLE);
    }

    @CallSuper
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Logger.logInfo(url);
        hjWebView.getProgressBar().setVisibility(View.GONE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        UriWrapper uri = UriWrapper.parse(url);
        Logger.logInfo(url);
        boolean ret;
        String scheme = uri.getScheme();
        // The comparison ignores case, so "TEL:" and "tel:" both match. Returning true stops the
        // WebView from loading the link itself.
        if ("tel".equalsIgnoreCase(scheme)){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            ret = true;
        } else {
            // Any other scheme gets the default, which lets the WebView load it.
            ret = super.shouldOverrideUrlLoading(view, url);
        }
        return ret;
    }
}
