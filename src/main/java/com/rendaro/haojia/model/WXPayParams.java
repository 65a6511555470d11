/*
 * A read-only holder for a WeChat Pay reply: the status fields return_code, return_msg,
 * result_code and err_code_des, and the order fields appid, mch_id, prepay_id, nonce_str,
 * timestamp and sign. The getter names keep the fields' underscores. No code here assigns a field,
 * so each getter returns null until the object is filled from outside.
 */
package com.rendaro.haojia.model;

/**
 * 类名：WXPayParams </p>
 * 描述：微信支付的参数，字段名与服务器返回的一致
 */
public class WXPayParams extends BaseModel {
    private String return_code;
    private String return_msg;
    private String result_code;
    private String err_code_des;
    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;
    private String timestamp;
    private String sign;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getErr_code_des() {
        return err_code_des;
    }

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
