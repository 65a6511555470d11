/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The named platform, or null for a name the SDK does not know. */
    public static Platform getPlatform(String name) {
        for (Platform platform : new Platform[]{new Wechat(), new WechatMoments(), new QQ(), new QZone(),
                new SinaWeibo(), new ShortMessage()}) {
            if (platform.getName().equals(name)) {
                return platform;
            }
        }
        return null;
    }
}
