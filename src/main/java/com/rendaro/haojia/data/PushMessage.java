/*
 * Push payload model that extends PushData with a title and render info, and reads message fields
 * by position from the inherited extInfo list.
 */
package com.rendaro.haojia.data;

import com.rendaro.haojia.thirdparty.AppUtils;

public class PushMessage extends PushData {

    private String title;
    private PushMessageRenderInfo renderInfo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgType() {
        return getPushType();
    }

    /**
     * Positions 1 to 5 hold title, time, content, patient name and video switch, and position 0 is
     * not read here. Each getter returns an empty string when extInfo is null, too short, or holds
     * a null or empty element, so a list of size 3 gives a time but an empty content.
     */
    public String getMsgTitle() {
        return extInfo != null && extInfo.size() > 1 ? AppUtils.nonNull(extInfo.get(1)) : "";
    }

    public String getMsgTime() {
        return extInfo != null && extInfo.size() > 2 ? AppUtils.nonNull(extInfo.get(2)) : "";
    }

    public String getMsgContent() {
        return extInfo != null && extInfo.size() > 3 ? AppUtils.nonNull(extInfo.get(3)) : "";
    }

    public String getMsgPatientName() {
        return extInfo != null && extInfo.size() > 4 ? AppUtils.nonNull(extInfo.get(4)) : "";
    }

    public String getVideoSwitch() {
        return extInfo != null && extInfo.size() > 5 ? AppUtils.nonNull(extInfo.get(5)) : "";
    }

    public PushMessageRenderInfo getRenderInfo() {
        return renderInfo;
    }

    public void setRenderInfo(PushMessageRenderInfo renderInfo) {
        this.renderInfo = renderInfo;
    }

}
