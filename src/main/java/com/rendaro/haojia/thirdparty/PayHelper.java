/*
 * Starts a payment from a JSON string that picks either WeChat or Alipay, and reports the outcome
 * as one boolean to an optional callback. pay parses the outer parameters, stores the callback and
 * return URL, then passes the inner content to startWxPay or startAlipay. The WeChat path keeps
 * one WechatPayHelper task in a field so that a retry after an error reuses it, and clears it once
 * a result or a cancel arrives. A progress dialog appears when that task starts and is dismissed
 * on each outcome. Both paths end in notifyResult, which reads the callback saved by the most
 * recent pay call.
 */
package com.rendaro.haojia.thirdparty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.pay.PayCallback;
import com.rendaro.haojia.pay.PayHandler;
import com.rendaro.haojia.callback.ResultCallback;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.helper.DialogHelper;
import com.rendaro.haojia.model.ThirdPayParams;
import com.rendaro.haojia.model.WXPayParams;
import com.rendaro.haojia.wxapi.WechatPayHelper;

public class PayHelper {

    private ProgressDialog progressDialog;
    private final Activity activity;
    /**
     * Set while a WeChat payment is pending or waiting for a retry decision; onPayResult and the
     * cancel button reset it to null so the next pay call builds a fresh task.
     */
    private WechatPayHelper wxPayTask;
    /**
     * Each pay call overwrites this, so overlapping payments report to the latest caller's
     * callback.
     */
    private ResultCallback<Boolean> resultCallback;
    private String returnUrl;
    private DialogHelper dialogHelper;

    public PayHelper(final Activity activity) {
        this.activity = activity;
    }

    public void pay(String payData) {
        // With no callback the outcome is not reported to any caller.
        pay(payData, null);
    }

    public void pay(String payData, ResultCallback<Boolean> resultCallback) {
        // The callback is stored before parsing; if parsing fails the method returns early and the
        // callback is never invoked.
        this.resultCallback = resultCallback;
        ThirdPayParams thirdPayParams = ApiClient.parseString(payData, ThirdPayParams.class);
        if (thirdPayParams == null) {
            Toast.makeText(MyApplication.getAppContext(), "支付参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        this.returnUrl = thirdPayParams.getReturnUrl();
        // Action types other than "weixin" and "alipay" fall through with no toast and no
        // callback; a null action type throws NullPointerException, because Java's switch on a
        // null String does.
        switch (thirdPayParams.getActionType()) {
            case "weixin":
                WXPayParams wxPayParams =
                        ApiClient.parseElement(thirdPayParams.getContent(), WXPayParams.class);
                startWxPay(wxPayParams, thirdPayParams.getWxAppId());
                break;
            case "alipay":
                String aliPayParams =
                        ApiClient.parseElement(thirdPayParams.getContent(), String.class);
                startAlipay(aliPayParams);
                break;
        }
    }

    private void startWxPay(WXPayParams payParams, String appId) {
        // If parseElement returned null, nothing happens and the caller gets no result.
        if (payParams != null) {
            // An existing task is reused as is, so params and appId from a later call are ignored
            // until the running task reports a result or its error is turned down.
            if (wxPayTask == null) {
                wxPayTask = new WechatPayHelper(activity, payParams, appId) {
                    @Override
                    protected void onPayStart() {
                        // Dismissing first keeps a single progress dialog when onPayStart fires
                        // again, as on a retry.
                        PayHelper.this.dismissProgress();
                        showProgress();
                    }

                    @Override
                    protected void onPayError(String msg) {
                        // A failure offers retry on the same task; cancelling drops the task and
                        // reports false to the caller.
                        PayHelper.this.dismissProgress();
                        if (TextUtils.isEmpty(msg))
                            msg = "未知错误";
                        // The helper is created lazily and kept in a field so that onPayResult can
                        // close an error dialog that is still on screen.
                        if (dialogHelper == null)
                            dialogHelper = new DialogHelper();
                        dialogHelper.showTitledConfirmDialog(activity, "支付失败！", msg,
                                "重试", "取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (wxPayTask != null)
                                            wxPayTask.pay();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        wxPayTask = null;
                                        notifyResult(false);
                                    }
                                });
                    }

                    @Override
                    protected void onPayResult(int errorCode) {
                        PayHelper.this.dismissProgress();
                        // 置空以便下次能再次调用
                        wxPayTask = null;

                        // Code 0 counts as success and -2 as a user cancel; every other code gets
                        // a generic failure toast, and all non-zero codes report false.
                        if (errorCode == 0) {
                            notifyResult(true);
                        } else {
                            if (dialogHelper != null)
                                dialogHelper.dismissAll();

                            if (errorCode == -2)
                                Toast.makeText(MyApplication.getAppContext(), "您取消了支付",
                                        Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(MyApplication.getAppContext(), "支付没有成功",
                                        Toast.LENGTH_SHORT).show();
                            notifyResult(false);
                        }
                    }
                };
            }

            // When WeChat can't pay, only a toast is shown: the task stays stored and no result is
            // reported.
            if (!wxPayTask.isPaySupported())
                Toast.makeText(MyApplication.getAppContext(), "您的微信版本过低，请更新您的微信",
                        Toast.LENGTH_SHORT).show();
            else
                wxPayTask.pay();
        }
    }

    protected void startAlipay(final String orderInfo) {
        // Closes any WeChat progress dialog left from an earlier attempt before Alipay takes over.
        dismissProgress();

        PayCallback payCallback = new PayCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(MyApplication.getAppContext(), "支付成功", Toast.LENGTH_SHORT)
                        .show();
                notifyResult(true);
            }

            @Override
            public void onError(String error_code, String error_msg, String detail_msg) {
                Toast.makeText(MyApplication.getAppContext(),
                        "支付失败（" + error_code + ":" + error_msg + "）", Toast.LENGTH_SHORT)
                        .show();
                notifyResult(false);
            }

            @Override
            public void onCancel() {
                Toast.makeText(MyApplication.getAppContext(), "您取消了支付", Toast.LENGTH_SHORT)
                        .show();
                notifyResult(false);
            }

            @Override
            public void onPending() {
                Toast.makeText(MyApplication.getAppContext(), "支付完成，支付结果正在确认中。。。",
                        Toast.LENGTH_SHORT).show();

                // A pending result is reported as true, the same as success, so callers can't tell
                // the two apart through the callback.
                notifyResult(true);
            }
        };
        PayHandler payHandler = new PayHandler(activity, payCallback);
        payHandler.pay(orderInfo);
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(activity);
        // No cancel listener is set, so closing the dialog with back leaves the WeChat task
        // running.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("正在打开微信。。。");
        progressDialog.show();
    }

    private void dismissProgress() {
        // While the activity is finishing, the dialog is neither dismissed nor cleared, so the
        // reference stays set.
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void notifyResult(boolean isSuccess) {
        if (resultCallback != null)
            resultCallback.onResult(isSuccess);
    }
}
