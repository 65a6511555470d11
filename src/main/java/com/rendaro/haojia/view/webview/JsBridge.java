/*
 * Object exposed to page scripts as "client". Its @JavascriptInterface methods are called on a
 * WebView background thread, so goBack posts its work to a main-looper Handler. The fragment is
 * held weakly, so the bridge kept by the WebView does not keep the fragment alive. Share and pay
 * requests are forwarded to MainProcessActivity with codes 100 and 101, and getClientPayWay
 * answers with a small JSON string.
 */
package com.rendaro.haojia.view.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.rendaro.common.util.NoProguard;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.model.ShareParams;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.Logger;

import java.lang.ref.WeakReference;

/**
 * @Description WebView中网页与本地的桥
 */
public class JsBridge implements NoProguard {
    /**
     * The same name is used to add the interface and, in releaseWebView, to remove it.
     */
    public static final String NAME_EXPOSE_JS = "client";

    private final WeakReference<HJWebView> hjWebViewRef;
    private final Handler handler;

    public JsBridge(HJWebView hjWebView) {
        this.handler = new Handler(Looper.getMainLooper());
        this.hjWebViewRef = new WeakReference<>(hjWebView);
    }

    @JavascriptInterface
    public void goBack(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // Nothing is done once the hosting activity is gone or finishing.
                if (activity == null || activity.isFinishing()){
                    return;
                }
                // When the web view has no usable history, the activity is closed, so the page's
                // back behaves like the system back.
                if (!hjWebViewRef.get().goBack()){
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void showToast(String toast){
        Toast.makeText(MyApplication.getAppContext(), toast, Toast.LENGTH_SHORT).show();
    }

    /**
     * H5调用此方法时，App弹出原生分享UI
     * @param shareParams 参数
     */
    @JavascriptInterface
    public void shareMessage(String shareParams) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Nothing happens when parseString returns null.
        ShareParams params = ApiClient.parseString(shareParams, ShareParams.class);
        if (params != null) {
            Intent intent = new Intent();
            intent.putExtra("title", params.getTitle());
            intent.putExtra("content", params.getContent());
            intent.putExtra("shareUrl", params.getShareUrl());
            intent.putExtra("imgUrl", params.getImgUrl());
            // The four share fields travel as extras under code 100.
            MainProcessActivity.start(activity, 100, intent);
        }
    }

    /**
     * H5调用支付时，App会根据手机是否安装微信来显示页面的提示信息
     * @return 返回值格式为：{"weixin":"no","alipay":"yes"}，weixin表示手机是否安装了微信，可能的值为"yes"和"no"；alipay固定为"yes"
     */
    @JavascriptInterface
    public String getClientPayWay(){
        Context context = MyApplication.getAppContext();
        // With the package installed the result is {"weixin":"yes","alipay":"yes"}; otherwise
        // weixin is "no".
        String weixinInstalledResult = AppUtils.isAppInstalled(context, "com.tencent.mm") ? "yes" : "no";
        String aliPayInstalledResult = "yes";
        return String.format("{\"weixin\":\"%s\",\"alipay\":\"%s\"}", weixinInstalledResult, aliPayInstalledResult);
    }

    /**
     * H5调用支付时，App调用相关支付功能
     * @param payParams 支付参数
     */
    @JavascriptInterface
    public void gotoPay(String payParams){
        Logger.logInfo(payParams);
        Intent intent = new Intent();
        intent.putExtra("payParams", payParams);
        // The raw payParams string is forwarded unchanged under code 101.
        MainProcessActivity.start(getActivity(), 101, intent);
    }


    @Nullable
    private Activity getActivity() {
        // Returns null once the fragment has been collected or getActivity has none.
        HJWebView webView = hjWebViewRef.get();
        return webView == null ? null : webView.getActivity();
    }
}
