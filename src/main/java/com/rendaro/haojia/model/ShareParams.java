/*
 * Share data: a title, body text, page URL and image URL, read through getters only, since no
 * setter or constructor here assigns them.
 */
package com.rendaro.haojia.model;

/**
 * 类名：ShareParams </p>
 * 描述：分享的参数
 */
public class ShareParams extends BaseModel {
    private String title;
    private String content;
    private String shareUrl;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
