/*
 * Checks the share sheet, the WeChat entry activity and third-party sign-in. OnekeyShare.lastShown
 * gives the sheet shown last, and toasts are read through ShadowToast. The main looper is idled
 * wherever a result is posted before it is checked.
 */
package com.rendaro.haojia.thirdparty;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.activity.NavigateActivity;
import com.rendaro.haojia.helper.ThirdLoginHelper;
import com.rendaro.haojia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareAndSignInTest extends AppTestBase {

    @Test
    public void theShareScreenSetsUpTheSheetAndToastsItsResult() {
        // Type 100 makes MainProcessActivity show the share sheet built from these extras.
        Intent intent = new Intent(app, MainProcessActivity.class).putExtra("type", 100).putExtra("title", "好价")
                .putExtra("content", "低价好货").putExtra("shareUrl", "http://127.0.0.1/g/1").putExtra("imgUrl", "http://127.0.0.1/1.png");
        MainProcessActivity screen = Robolectric.buildActivity(MainProcessActivity.class, intent).setup().get();
        // The screen finishes once the sheet is up.
        assertTrue(screen.isFinishing());
        OnekeyShare sheet = OnekeyShare.lastShown;
        assertEquals("好价", sheet.getTitle());
        assertEquals("http://127.0.0.1/g/1", sheet.getTitleUrl());
        assertEquals("低价好货", sheet.getText());
        assertEquals("http://127.0.0.1/1.png", sheet.getImageUrl());
        // These four platforms are hidden from the sheet; SMS is not among them here.
        assertEquals(Arrays.asList("QQ", "QZone", "Wechat", "WechatMoments"), sheet.getHiddenPlatforms());
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet's result arrives through the main looper; in this run it is a cancel, shown as
        // the toast 取消了分享.
        assertTrue(ShadowToast.showedToast("取消了分享"));

        // The custom logo copies the share URL to the clipboard.
        sheet.getCustomerLogoListener().onClick(null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/g/1", clipboard.getText().toString());

        Platform.ShareParams weibo = new Platform.ShareParams();
        sheet.getShareContentCustomizeCallback().onShare(ShareSDK.getPlatform(SinaWeibo.NAME), weibo);
        assertEquals("低价好货http://127.0.0.1/g/1", weibo.getText());
        Platform.ShareParams sms = new Platform.ShareParams();
        // SMS gets the title, a comma, the content and the URL, and its image URL is emptied.
        sheet.getShareContentCustomizeCallback().onShare(ShareSDK.getPlatform(ShortMessage.NAME), sms);
        assertEquals("好价,低价好货http://127.0.0.1/g/1", sms.getText());
        assertEquals("", sms.getImageUrl());

        // When called with its last flag false, the sheet also hides SMS.
        ShareHelper.showShareDialog("t", "u", "c", null, null, false);
        assertTrue(OnekeyShare.lastShown.getHiddenPlatforms().contains(ShortMessage.NAME));
    }

    @Test
    public void wechatMessagesBringTheAppForwardOrShowTheirExtInfo() {
        WXMediaMessage message = new WXMediaMessage();
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "goods/1";
        message.mediaObject = extend;
        // With show set, the message's extInfo is shown as a toast.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("message", message).putExtra("show", true)).setup();
        assertEquals("goods/1", ShadowToast.getTextOfLatestToast());

        // Without show, the entry activity brings the app forward by starting NavigateActivity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)
                .putExtra("message", message)).setup().get();
        assertEquals(NavigateActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInReportsTheMissingWechatACancelAndBuildsTheLoginJson() {
        ThirdLoginHelper helper = new ThirdLoginHelper();
        List<String> results = new ArrayList<>();
        helper.setCallback(results::add);
        // WeChat is not installed here, so login shows a toast asking to install it once the
        // looper runs.
        helper.login("Wechat");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Weibo sign-in shows no toast.
        helper.login("SinaWeibo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        helper.login("QQ");
        // A cancel from the platform shows the toast 取消.
        helper.onCancel(qq, Platform.ACTION_USER_INFOR);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("取消", ShadowToast.getTextOfLatestToast());

        // The QQ platform's stored user fields feed the result JSON. userID becomes openid,
        // nickname and icon pass through, and unionid comes from the map given to onComplete.
        // username is the platform name, thirdType is "1" for QQ, and clientId is empty in this
        // test.
        qq.getDb().put("userID", "open-1");
        qq.getDb().put("nickname", "小明");
        qq.getDb().put("icon", "http://127.0.0.1/i.png");
        HashMap<String, Object> user = new HashMap<>();
        user.put("unionid", "union-1");
        helper.onComplete(qq, Platform.ACTION_USER_INFOR, user);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"result\":\"1\",\"username\":\"QQ\",\"unionid\":\"union-1\",\"nickname\":\"小明\","
                + "\"icon\":\"http://127.0.0.1/i.png\",\"clientId\":\"\",\"openid\":\"open-1\",\"thirdType\":\"1\"}", results.get(0));
    }
}
