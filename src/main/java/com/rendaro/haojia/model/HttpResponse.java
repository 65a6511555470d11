/*
 * Plain response envelope with public fields for the session, a success flag, a code, error text
 * and a raw Gson JSON payload, and a toString that prints them all in brace form.
 */
package com.rendaro.haojia.model;

import com.google.gson.JsonElement;

/**
 * 类名：HttpResponse </p>
 */

public class HttpResponse extends BaseModel {
    public static final String CODE_LOGIN_FAILED = "loginFail";
    public String sessionId;
    public boolean result;
    public String code;
    public String error;
    public JsonElement data;

    @Override
    public String toString() {
        return "{" +
                "sessionId:" + sessionId +
                ",result:" + result +
                ",code:" + code +
                ",error:" + error +
                ",data:" + data +
                '}';
    }
}
