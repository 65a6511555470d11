/*
 * Maps a type and action pair to an Intent. Only type web with an http or https action is
 * supported; every other input yields null, which callers must check.
 */
package com.rendaro.haojia.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.haojia.activity.HJWebViewActivity;

public class IntentFactory {
    public static Intent createIntent(Context context, String type, String action) {
        Intent intent = null;
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "web": {
                    intent = createWebIntent(context, action);
                    break;
                }
            }
        }
        return intent;
    }

    private static Intent createWebIntent(Context context, String action) {
        Intent intent = null;
        if (!TextUtils.isEmpty(action) && action.startsWith("http")) {
            intent = new Intent(context, HJWebViewActivity.class);
            // The page address reaches HJWebViewActivity under the url extra.
            intent.putExtra("url", action);
        }
        return intent;
    }
}
