/*
 * Runs a payment or share action and then finishes. start retargets the caller's intent to this
 * class and adds the action type, so the intent's other extras carry the parameters: type 101
 * hands payParams to PayHelper, and type 100 hands title, content, shareUrl and imgUrl to
 * ShareHelper's dialog.
 */
package com.rendaro.haojia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.rendaro.haojia.thirdparty.PayHelper;
import com.rendaro.haojia.thirdparty.ShareHelper;

/**
 * 运行在主进程的 Activity
 */
public class MainProcessActivity extends BaseActivity {

    /**
     * 启动
     */
    public static void start(Context context, int type, Intent intent) {
        // The caller's intent is changed in place, so its extras are kept and it now targets this
        // activity.
        intent.setClass(context, MainProcessActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        // Any other type, including the default of 0, neither acts nor finishes.
        if (type == 101) { // 支付
            new PayHelper(this).pay(intent.getStringExtra("payParams"));
            finish();
        } else if (type == 100) { // 分享
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String shareUrl = intent.getStringExtra("shareUrl");
            String imgUrl = intent.getStringExtra("imgUrl");
            ShareHelper.showShareDialog(title, shareUrl, content, imgUrl, null, true);
            finish();
        }
        // 如果有其它需要放在主进程的Activity，就写在这里
    }
}
