/*
 * Receives the outcome of a payment, with one method for each kind of result.
 */
package com.rendaro.haojia.pay;

/**
 * 支付结果回调
 */
public interface PayCallback {
    void onSuccess();

    void onPending();

    void onCancel();

    void onError(String resultStatus, String resultMessage, String payResult);
}
