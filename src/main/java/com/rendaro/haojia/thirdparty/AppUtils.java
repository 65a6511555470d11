package com.rendaro.haojia.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Collection;

public class AppUtils {

    public static String FLAG_TRUE = "1";
    public static String FLAG_FALSE = "0";

    public static boolean isFlagTrue(String flag) {
        return FLAG_TRUE.equals(flag);
    }

    public static boolean isFlagFalse(String flag) {
        return FLAG_FALSE.equals(flag);
    }

    public static boolean isCollectionEmpty(Collection collection){
        if(collection==null||collection.isEmpty()){
            return true;
        }
        return false;
    }

    public static boolean isArrayEmpty(Object[] array){
        if(array==null||array.length==0){
            return true;
        }
        return false;
    }

    public static String getUserAgent(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return WebSettings.getDefaultUserAgent(context);
        } else {
            return new WebView(context).getSettings().getUserAgentString();
        }
    }

    /**
     * 有CALL_PHONE权限时，直接callPhone，没有则启动ACTION_DIAL
     */
    public static void callPhone(Activity activity, String phoneNumber) {
        if (activity != null && !TextUtils.isEmpty(phoneNumber)) {
            Uri uri = Uri.parse(String.format("tel:%s", phoneNumber));
            activity.startActivity(hasPermission(activity, android.Manifest.permission.CALL_PHONE) ? new Intent(Intent.ACTION_CALL, uri)
                    : new Intent(Intent.ACTION_DIAL, uri));
        }
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(context, permission);
    }

}
