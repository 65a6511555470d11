/*
 * Sends a WeChat payment request built from server-returned parameters and reports progress
 * through overridable hooks. pay checks the return and result codes and fills the PayReq;
 * sendPayRequest then registers the app id and sends. On success it leaves a PayResult in
 * WXPayEntryActivity whose observer passes the later error code to onPayResult. The app id is kept
 * in preferences, written by the constructor.
 */
package com.rendaro.haojia.wxapi;

import android.content.Context;
import android.text.TextUtils;

import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.model.WXPayParams;
import com.rendaro.haojia.thirdparty.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Observable;
import java.util.Observer;

/**
 * 微信支付：将支付参数传给微信客户端，拉起微信客户端支付
 */
public class WechatPayHelper {

    private IWXAPI api;
    private PayReq payReq;
    private WXPayParams params;

    public WechatPayHelper(Context context, WXPayParams params, String wxAppId) {

        this.params = params;
        payReq = new PayReq();
        // Created with a null app id; the id is given later through registerApp in sendPayRequest.
        api = WXAPIFactory.createWXAPI(context, null);
        saveAppId(wxAppId);
    }

    public boolean isPaySupported() {
        // 支持支付的最低微信客户端 API 版本
        return api.getWXAppSupportAPI() >= 0x22000001;
    }

    public void pay() {
        if (params == null) {
            onPayError("pay params error");
        } else {
            Logger.logInfo(String.format("WechatPay returnCode is %s,returnMsg is %s,resultCode is %s,errCodeDes is %s",
                    params.getReturn_code(),
                    params.getReturn_msg(),
                    params.getResult_code(),
                    params.getErr_code_des()));

            // The return code is checked first, so its return_msg wins when both codes are FAIL.
            if ("FAIL".equals(params.getReturn_code())) {
                onPayError(params.getReturn_msg());
            } else if ("FAIL".equals(params.getResult_code())) {
                // Concatenating with an empty string turns a null description into the text
                // "null".
                onPayError("" + params.getErr_code_des());
            } else {
                payReq.appId = params.getAppid();
                payReq.partnerId = params.getMch_id();
                payReq.prepayId = params.getPrepay_id();
                // A fixed string, not taken from params.
                payReq.packageValue = "Sign=WXPay";
                payReq.nonceStr = params.getNonce_str();
                payReq.timeStamp = params.getTimestamp();
                payReq.sign = params.getSign();

                sendPayRequest();
            }
        }
    }

    private void sendPayRequest() {
        // onPayStart runs before registering and sending, so it fires even when onPayError
        // follows.
        onPayStart();

        boolean regResult = api.registerApp(getAppId());
        boolean sendResult = api.sendReq(payReq);
        Logger.logInfo("WechatPay regResult " + regResult + " sendResult " + sendResult);

        if (regResult && sendResult) {
            PayResult pendingResult = new PayResult();
            pendingResult.addObserver(new Observer() {

                @Override
                public void update(Observable observable, Object data) {
                    PayResult result = (PayResult) observable;

                    int errorCode = result.getErrCode();

                    onPayResult(errorCode);
                }
            });
            // Set only when both calls succeed; a failed send leaves any earlier pending result in
            // place.
            WXPayEntryActivity.setPendingResult(pendingResult);
        } else {
            onPayError("调起微信客户端失败");
        }
    }


    /**
     * Hooks for subclasses; all three are empty here.
     */
    protected void onPayError(String error) {

    }

    protected void onPayStart() {

    }

    protected void onPayResult(int errCode) {

    }

    public static String getAppId() {
        String appId = PrefsHelper.get("key_wx_appId");
        // An empty stored id is replaced by the placeholder, which is also written back.
        if (TextUtils.isEmpty(appId)) {
            appId = "YOUR_WECHAT_APP_ID";
            PrefsHelper.put("key_wx_appId", "YOUR_WECHAT_APP_ID");
        }
        return appId;
    }

    private void saveAppId(String appId) {
        // Stores only a non-empty id that differs, ignoring case, from the stored one.
        if (!TextUtils.isEmpty(appId) && !getAppId().equalsIgnoreCase(appId)) {
            PrefsHelper.put("key_wx_appId", appId);
        }
    }
}
