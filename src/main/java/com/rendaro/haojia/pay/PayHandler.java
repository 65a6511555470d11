/*
 * Runs an Alipay payment off the main thread and reports its outcome to a PayCallback. pay rejects
 * an empty order string with a toast; otherwise it starts a PayAsyncTask. That task's background
 * step calls PayTask.payV2 with the held Activity, and the result map comes back on the main
 * thread, where handleResult picks a callback method from the resultStatus entry. The Activity and
 * callback are fixed at construction and shared by every task this handler starts.
 */
package com.rendaro.haojia.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.thirdparty.Logger;

import java.util.Map;

/**
 * 支付宝支付处理类
 */
public class PayHandler {
    private Activity activity;
    private PayCallback callback;

    /**
     * 创建支付处理器
     */
    public PayHandler(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 执行支付请求
     */
    public void pay(String tradeInfo) {
        if (TextUtils.isEmpty(tradeInfo)) {
            // A null or empty order string stops here with a short toast, so no task starts and
            // the callback never fires.
            Toast.makeText(MyApplication.getAppContext(), "服务器响应异常", Toast.LENGTH_SHORT).show();
            return;
        }

        final PayAsyncTask payTask = new PayAsyncTask();
        payTask.execute(tradeInfo);
    }

    /**
     * Does nothing without a callback; otherwise maps resultStatus "9000" to onSuccess, "8000" to
     * onPending, "6001" to onCancel, and any other status to onError along with the memo and
     * result entries.
     */
    private void handleResult(Map<String, String> rawResult, PayCallback callback) {
        if (callback == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            Logger.logInfo("AAAAA " + entry.getKey() + " |-.-| " + entry.getValue());
        }
        // 支付结果码为9000 才算支付成功
        final String resultStatus = rawResult.get("resultStatus");
        switch (resultStatus) {
            case "9000":
                callback.onSuccess();
                break;
            case "8000":
                callback.onPending();
                break;
            case "6001":
                callback.onCancel();
                break;
            default:
                callback.onError(resultStatus, rawResult.get("memo"), rawResult.get("result"));
                break;
        }
    }

    /**
     * 支付异步任务
     */
    private class PayAsyncTask extends AsyncTask<String, Void, Map<String, String>> {
        @Override
        protected Map<String, String> doInBackground(String... params) {
            return requestPayment(params);
        }

        @Override
        protected void onPostExecute(Map<String, String> rawResult) {
            onPayResult(rawResult);
        }

        /**
         * 调起支付宝支付
         */
        protected Map<String, String> requestPayment(String... args) {
            final PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow returns, which is why it runs in doInBackground;
            // only the first argument passed to execute is used.
            return alipay.payV2(args[0], true);
        }

        /**
         * 支付结果回调
         */
        protected void onPayResult(Map<String, String> rawResult) {
            super.onPostExecute(rawResult);
            // Reached through onPostExecute, so the callback methods run on the main thread and
            // may touch the UI.
            handleResult(rawResult, callback);
        }
    }
}
