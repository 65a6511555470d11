/*
 * Activity that receives WeChat's payment response and hands its error code to the PayResult that
 * WechatPayHelper left in a static field, then finishes. onCreate and onNewIntent both pass the
 * intent to the API, whose onResp callback dispatches at most once per pending result.
 */
package com.rendaro.haojia.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.rendaro.haojia.activity.BaseActivity;
import com.rendaro.haojia.thirdparty.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Static, so the helper can set it before this activity exists; holds at most one waiting
     * result.
     */
    private static PayResult pendingResult;

    public static void setPendingResult(PayResult pendingResult) {
        WXPayEntryActivity.pendingResult = pendingResult;
    }

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WechatPayHelper.getAppId());
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void initContent() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.logInfo(String.valueOf(resp.errCode));
        if (pendingResult != null) {
            pendingResult.dispatchResult(resp.errCode);
            // Clearing it means a later response does not reach the same observer again.
            pendingResult = null;
        }
        this.finish();
    }

}
