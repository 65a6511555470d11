/*
 * Root React Native screen with the title bar hidden. A NextIntent parcel in the intent is read
 * once, removed from the intent and forwarded to React: at launch as pushJumpType and
 * pushJumpValue launch options when the "from" extra is 100, and for later intents as a
 * "newPushMessage" event. Every resume with a stored session also runs the version check.
 */
package com.rendaro.haojia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.data.NextIntent;
import com.rendaro.haojia.helper.VersionChecker;
import com.rendaro.haojia.react.ReactHelper;

/**
 * RN 的根Activity
 */
public class MainActivity extends CommonReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        hideTitleBar();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The base class first offers the intent to the React delegate; the push jump is emitted
        // afterwards either way.
        super.onNewIntent(intent);
        // 取得最新的intent数据
        NextIntent nextIntent = parseNextIntent(intent);
        if (null != nextIntent) {
            WritableMap params = Arguments.createMap();
            params.putString("pushJumpType", nextIntent.getType());
            params.putString("pushJumpValue", nextIntent.getValue());
            ReactHelper.emitEvent("newPushMessage", params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测app更新
        if (!TextUtils.isEmpty(MyApplication.getSession())) {
            new VersionChecker(this, true).check();
        }
    }

    @Override
    @Nullable
    protected Bundle getLaunchOptions() {
        // Only when from equals 100 are the jump values copied into the extras, before getExtras,
        // so they appear in the returned Bundle; otherwise the NextIntent stays in the extras
        // unparsed.
        if (getIntent().getIntExtra("from", 0) == 100){
            // 查看是否需要RN层进行页面跳转
            putPushJumpExtras();
        }
        return getIntent().getExtras();
    }

    @Override
    protected void initContent() {

    }

    // 查看是否需要RN层进行页面跳转
    private void putPushJumpExtras() {
        NextIntent nextIntent = parseNextIntent(getIntent());
        if (null != nextIntent) {
            getIntent().putExtra("pushJumpType", nextIntent.getType());
            getIntent().putExtra("pushJumpValue", nextIntent.getValue());
        }
    }

    @Nullable
    private NextIntent parseNextIntent(Intent intent) {
        // 只解析一次
        NextIntent nextIntent = null;
        if (intent != null && intent.hasExtra("nextIntent")) {
            Parcelable parcelable = intent.getParcelableExtra("nextIntent");
            // The extra is removed as soon as it is read, so parsing the same intent a second time
            // returns null and each jump is delivered once.
            intent.removeExtra("nextIntent");
            // A parcel of another type is dropped as well, since the extra has already been
            // removed.
            if (parcelable != null && parcelable instanceof NextIntent) {
                nextIntent = (NextIntent) parcelable;
            }
        }
        return nextIntent;
    }
}
