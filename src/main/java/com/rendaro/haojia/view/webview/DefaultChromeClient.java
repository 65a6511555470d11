/*
 * Chrome client that HJWebView installs; it adds nothing to HJWebChromeClient.
 */
package com.rendaro.haojia.view.webview;

import android.content.Context;

public class DefaultChromeClient extends HJWebChromeClient {
    public DefaultChromeClient(Context context, HJWebView hjWebView) {
        super(context, hjWebView);
    }
}
