/*
 * Holds the app's version-update answer: a version, a message, a download URL and an update status
 * that the STATUS_ constants classify. Every getter passes its field through AppUtils.nonNull, so
 * a missing field comes back in whatever form that helper gives for null.
 */
package com.rendaro.haojia.model.resp;

import com.rendaro.haojia.model.BaseModel;
import com.rendaro.haojia.thirdparty.AppUtils;

/**
 * 类名：RespVersionMessage </p>
 * 描述：安卓版本更新信息的实体类
 */

public class RespVersionMessage extends BaseModel {
    /**
     * Expected values of updatestatus are "0" for no update, "1" for a new update and "2" for a
     * forced update; compare them against getUpdatestatus().
     */
    public static final String STATUS_NO_UPDATE = "0";

    public static final String STATUS_NEW_UPDATE = "1";

    public static final String STATUS_FORCE_UPDATE = "2";

    private String version;
    private String msg;
    private String url;
    private String updatestatus;

    public String getVersion() {
        return AppUtils.nonNull(version);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMsg() {
        return AppUtils.nonNull(msg);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrl() {
        return AppUtils.nonNull(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatestatus() {
        return AppUtils.nonNull(updatestatus);
    }

    public void setUpdatestatus(String updatestatus) {
        this.updatestatus = updatestatus;
    }
}
