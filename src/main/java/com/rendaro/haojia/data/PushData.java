package com.rendaro.haojia.data;

import com.rendaro.haojia.model.BaseModel;

import java.util.List;

/**
 * A push payload as the push SDK delivers it: its type and the extra fields that go with it.
 */
public class PushData extends BaseModel {
    private String pushType;
    protected List<String> extInfo;

    public String getPushType() {
        return pushType;
    }
}
