/*
 * Web view client that HJWebView installs; it adds nothing to HJWebViewClient.
 */
package com.rendaro.haojia.view.webview;

import android.content.Context;

public class DefaultWebViewClient extends HJWebViewClient {
    public DefaultWebViewClient(Context context, HJWebView hjWebView) {
        super(context, hjWebView);
    }
}
