/*
 * Checks the Alipay and WeChat payment paths, started either from MainProcessActivity's pay screen
 * (type 101 with payParams) or through PayHelper. It also checks the broadcast receiver that
 * registers the stored WeChat app id. Where WeChat's side cannot run here, the tests reach
 * PayHelper's wxPayTask and WechatPayHelper's private onPayResult by reflection.
 * WXPayEntryActivity is given a PayResult with an observer, so its answer flows back to the
 * helper.
 */
package com.rendaro.haojia.wxapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.thirdparty.PayHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends AppTestBase {
    /**
     * A WeChat order whose app key and appid are both wx0123 and whose content reports success;
     * tests change it with String.replace.
     */
    private static final String WEIXIN = "{\"actionType\":\"weixin\",\"WEIXIN_PAY_APPKEY\":\"wx0123\",\"content\":"
            + "{\"return_code\":\"SUCCESS\",\"result_code\":\"SUCCESS\",\"appid\":\"wx0123\",\"prepay_id\":\"p1\"}}";

    /**
     * Builds the pay screen, which starts paying during setup.
     */
    private MainProcessActivity payScreen(String payParams) {
        Intent intent = new Intent(app, MainProcessActivity.class).putExtra("type", 101).putExtra("payParams", payParams);
        return Robolectric.buildActivity(MainProcessActivity.class, intent).setup().get();
    }

    @Test
    public void alipayEndsUnpaidAndBadDataIsRefused() throws Exception {
        MainProcessActivity screen = payScreen("{\"actionType\":\"alipay\",\"content\":\"order=1\"}");
        assertTrue(screen.isFinishing());
        // The Alipay failure 4000 is not shown right away, so the test uses waitFor.
        waitFor(() -> ShadowToast.showedToast("支付失败（4000:订单支付失败）"));

        // Params that are not JSON are refused at once with a toast.
        payScreen("not json");
        assertTrue(ShadowToast.showedToast("支付参数错误"));
    }

    @Test
    public void weixinWithoutWechatAsksForANewerWechat() throws Exception {
        payScreen(WEIXIN);
        // Without WeChat the order is not sent, but the app id from the params has already been
        // kept.
        assertTrue(ShadowToast.showedToast("您的微信版本过低，请更新您的微信"));
        assertEquals("wx0123", WechatPayHelper.getAppId());
    }

    @Test
    public void aWechatErrorTurnedDownLeavesTheNextOrderItsOwnParams() throws Exception {
        MainProcessActivity screen = Robolectric.buildActivity(MainProcessActivity.class).setup().get();
        PayHelper helper = new PayHelper(screen);
        List<Boolean> results = new ArrayList<>();
        // return_code FAIL with return_msg 签名错误 gives an order that WeChat refused.
        helper.pay(WEIXIN.replace("\"return_code\":\"SUCCESS\"", "\"return_code\":\"FAIL\",\"return_msg\":\"签名错误\""), results::add);
        // as PayHelper does when WeChat can pay
        ((WechatPayHelper) getField(helper, "wxPayTask")).pay();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows return_msg, and its negative button ends the payment with false.
        assertEquals("签名错误", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), results);

        // A second order with new ids replaces the app id, so nothing from the failed order
        // remains.
        helper.pay(WEIXIN.replace("wx0123", "wx0456"), results::add);
        assertEquals("wx0456", WechatPayHelper.getAppId());
    }

    @Test
    public void wechatsAnswerReachesThePayingHelper() throws Exception {
        MainProcessActivity screen = Robolectric.buildActivity(MainProcessActivity.class).setup().get();
        PayHelper helper = new PayHelper(screen);
        List<Boolean> results = new ArrayList<>();
        helper.pay(WEIXIN, results::add);
        // as WechatPayHelper does once WeChat has taken the request
        final WechatPayHelper task = (WechatPayHelper) getField(helper, "wxPayTask");
        final Method onPayResult = WechatPayHelper.class.getDeclaredMethod("onPayResult", int.class);
        onPayResult.setAccessible(true);
        // Each errCode is paired with the toast it should show: -2 a cancel and -1 a failure; 0
        // succeeds, and no toast is checked for it.
        int[] codes = {-2, -1, 0};
        String[] toasts = {"您取消了支付", "支付没有成功", null};
        for (int i = 0; i < codes.length; i++) {
            // A new PayResult is registered with WXPayEntryActivity in each round, and its
            // observer passes the error code to onPayResult.
            PayResult pending = new PayResult();
            pending.addObserver((observable, data) -> {
                try {
                    onPayResult.invoke(task, ((PayResult) observable).getErrCode());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            WXPayEntryActivity.setPendingResult(pending);
            ShadowToast.reset();
            WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            BaseResp resp = new PayResp();
            resp.errCode = codes[i];
            // onResp finishes the entry activity and, through the observer, records true only for
            // code 0.
            entry.onResp(resp);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(entry.isFinishing());
            assertEquals(codes[i] == 0, results.get(i));
            if (toasts[i] != null) {
                assertTrue(ShadowToast.showedToast(toasts[i]));
            }
        }
    }

    @Test
    public void appRegisterUsesTheStoredAppId() {
        // A stored app id is kept when WeChat asks for a refresh.
        PrefsHelper.put("key_wx_appId", "wx0456");
        new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        assertEquals("wx0456", PrefsHelper.get("key_wx_appId"));
        // An empty stored id is replaced by YOUR_WECHAT_APP_ID, which is then stored.
        PrefsHelper.put("key_wx_appId", "");
        new AppRegister().onReceive(app, new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        assertEquals("YOUR_WECHAT_APP_ID", PrefsHelper.get("key_wx_appId"));
    }
}
