/*
 * Carries the parameters for a third-party payment call as Gson fills them: an app id, an action
 * type, a raw JSON content element and a return URL. getContent hands back the JsonElement
 * untouched, so parsing it is left to the caller.
 */
package com.rendaro.haojia.model;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.rendaro.haojia.thirdparty.AppUtils;

/**
 * 类名：ThirdPayParams </p>
 * 描述：第三方支付获取的参数
 */

public class ThirdPayParams extends BaseModel {
    /**
     * Gson maps the JSON key WEIXIN_PAY_APPKEY onto this field instead of using the field name.
     */
    @SerializedName("WEIXIN_PAY_APPKEY")
    private String wxAppId;
    private String actionType;
    private JsonElement content;
    private String returnUrl;

    /**
     * Goes through AppUtils.nonNull so that callers can switch on it without a null check.
     */
    public @NonNull String getActionType() {
        return AppUtils.nonNull(actionType);
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public JsonElement getContent() {
        return content;
    }

    public void setContent(JsonElement content) {
        this.content = content;
    }

    /**
     * Routed through AppUtils.nonNull like getActionType, whereas getWxAppId returns the raw
     * field.
     */
    public String getReturnUrl() {
        return AppUtils.nonNull(returnUrl);
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
