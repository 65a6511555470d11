/*
 * Opens the ShareSDK one-key share sheet for a title, link, text and image, fitted to the device.
 * showShareDialog initialises MobSDK, fills in the sheet, and hides the QQ and WeChat targets
 * whose apps are not installed, plus the SMS target unless showMsg is true. It also adds a custom
 * entry that copies the link. Just before sending, the text is rewritten for Weibo and SMS. With
 * no caller listener, results go through createActionListener, which posts a message to UIHandler;
 * the callback from createResultHandler then shows a toast for success, error or cancel.
 */
package com.rendaro.haojia.thirdparty;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.model.ShareParams;
import com.mob.MobSDK;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareHelper {

    /**
     * Value of Message.what for share results and the only value the result handler reacts to;
     * arg1 carries the outcome: 1 complete, 2 error, 3 cancel.
     */
    private static final int MSG_ACTION_CCALLBACK = 2;

    public static void shareWithParams(@NonNull ShareParams params) {
        // Uses the default toast listener and keeps the SMS target visible.
        showShareDialog(params.getTitle(), params.getShareUrl(), params.getContent(),
                params.getImgUrl(), null, true);
    }

    public static void showShareDialog(final String title, final String url, final String content,
                                       String imgUrl, PlatformActionListener listener, boolean showMsg) {
        Logger.logInfo(title + "\n" + url + "\n" + content + "\n" + imgUrl);
        // MobSDK is initialised on every call, before the share sheet is built.
        MobSDK.init(MyApplication.getAppContext(), "YOUR_MOB_APP_KEY", "");
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(true);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(AppUtils.nonNull(title));
        // titleUrl是标题的网络链接
        oks.setTitleUrl(AppUtils.nonNull(url));
        // text是分享文本
        oks.setText(AppUtils.nonNull(content));
        // The same link serves as both the title link and the content link.
        oks.setUrl(AppUtils.nonNull(url));
        // imageUrl是图片的网络路径
        oks.setImageUrl(AppUtils.nonNull(imgUrl));

        // Package-name checks: without the QQ app both QQ and QZone are hidden, and without WeChat
        // both chat and moments are hidden.
        if (!AppUtils.isAppInstalled(MyApplication.getAppContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QQ.NAME);
            oks.addHiddenPlatform(QZone.NAME);
        }

        if (!AppUtils.isAppInstalled(MyApplication.getAppContext(), "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }

        if (!showMsg)
            oks.addHiddenPlatform(ShortMessage.NAME);

        // Bitmap for the copy-link entry, decoded again on every call.
        Bitmap enableLogo = BitmapFactory.decodeResource(
                MyApplication.getAppContext().getResources(), R.drawable.ssdk_oks_classic_copy);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) MyApplication
                        .getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the url exactly as passed in, not the value wrapped by AppUtils.nonNull.
                clipboard.setText(url);
                Toast.makeText(MyApplication.getAppContext(), "复制成功", Toast.LENGTH_SHORT).show();
            }
        };
        // A caller's listener replaces the toast-based default entirely, so none of the result
        // toasts appear.
        if (listener == null)
            oks.setCallback(createActionListener());
        else
            oks.setCallback(listener);
        oks.setCustomerLogo(enableLogo, "复制链接", clickListener);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
                // Weibo gets the content and link joined with no separator. SMS drops the image
                // and sends title, a comma, content and link: title "A", content "B" and url "C"
                // give "A,BC".
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(AppUtils.nonNull(content) + AppUtils.nonNull(url));
                } else if (ShortMessage.NAME.equals(platform.getName())) {
                    paramsToShare.setImageUrl("");
                    paramsToShare.setText(AppUtils.nonNull(title) + "," + AppUtils.nonNull(content) + AppUtils.nonNull(url));
                }
            }
        });
        oks.show(MyApplication.getAppContext());
    }

    private static PlatformActionListener createActionListener() {
        return new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // Each callback packs the outcome into a message so the toast is shown through
                // UIHandler; arg2 holds the platform action code, and obj holds the platform or
                // the error.
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 1;
                msg.arg2 = i;
                msg.obj = platform;
                // A new Handler.Callback is created for every message.
                UIHandler.sendMessage(msg, createResultHandler());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 2;
                msg.arg2 = i;
                msg.obj = throwable;
                UIHandler.sendMessage(msg, createResultHandler());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Message msg = new Message();
                msg.what = MSG_ACTION_CCALLBACK;
                msg.arg1 = 3;
                msg.arg2 = i;
                msg.obj = platform;
                UIHandler.sendMessage(msg, createResultHandler());
            }
        };
    }

    private static Handler.Callback createResultHandler() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ACTION_CCALLBACK: {
                        switch (msg.arg1) {
                            case 1: {
                                Toast.makeText(MyApplication.getAppContext(), "分享成功",
                                        Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 2: {
                                Toast.makeText(MyApplication.getAppContext(), "分享失败",Toast.LENGTH_SHORT).show();
                                break;
                            }
                            case 3: {
                                Toast.makeText(MyApplication.getAppContext(), "取消了分享",Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                        break;
                    }
                }

                // Returns false for every message, including unknown arg1 values, which show
                // nothing.
                return false;
            }
        };
    }
}
