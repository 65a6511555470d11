/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
