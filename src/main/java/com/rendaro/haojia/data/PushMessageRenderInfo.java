package com.rendaro.haojia.data;

import com.rendaro.haojia.model.BaseModel;

/**
 * Where tapping a push notification leads: a jump type and its value.
 */
public class PushMessageRenderInfo extends BaseModel {
    private String jumpType;
    private String jumpValue;

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpValue() {
        return jumpValue;
    }
}
