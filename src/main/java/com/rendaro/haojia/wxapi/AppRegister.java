/*
 * Broadcast receiver that, on each broadcast, builds a WeChat API object and registers with it the
 * app id from WechatPayHelper.getAppId.
 */
package com.rendaro.haojia.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信注册
 */
public class AppRegister extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(WechatPayHelper.getAppId());
    }
}
