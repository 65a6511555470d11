/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * The share sheet. It keeps what it is given, readable back; the last one shown stays in
 * lastShown. With no platform reachable, show() reports the share as cancelled to its callback.
 */
public class OnekeyShare {
    public static OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String imageUrl;
    private OnekeyShareTheme theme;
    private final List<String> hiddenPlatforms = new ArrayList<>();
    private PlatformActionListener callback;
    private String customerLogoLabel;
    private View.OnClickListener customerLogoListener;
    private ShareContentCustomizeCallback customizeCallback;

    /**
     * Ignored in this stub, while ShareSDK's silent flag changes how the share proceeds.
     */
    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
        this.theme = theme;
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void addHiddenPlatform(String platform) {
        hiddenPlatforms.add(platform);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * The bitmap is dropped here, so only the label and listener can be read back; ShareSDK adds
     * the logo as an extra button in the share sheet.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customerLogoLabel = label;
        customerLogoListener = listener;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    /**
     * ShareSDK opens a platform list for the user, while this stub shows nothing.
     */
    public void show(Context context) {
        lastShown = this;
        if (callback != null) {
            callback.onCancel(null, 9);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public OnekeyShareTheme getTheme() {
        return theme;
    }

    public List<String> getHiddenPlatforms() {
        return hiddenPlatforms;
    }

    public String getCustomerLogoLabel() {
        return customerLogoLabel;
    }

    public View.OnClickListener getCustomerLogoListener() {
        return customerLogoListener;
    }

    public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
        return customizeCallback;
    }
}
