/*
 * Static helpers used across the app, with no shared state beyond the two flag strings. Some build
 * on each other: md5 formats its digest with toHexString, and verifyFileMd5 reads the file through
 * FileUtils.readFile and compares the md5 of that text. nonNull is the common way to turn a null
 * or empty string into an empty one, as PushMessage does for its fields.
 */
package com.rendaro.haojia.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rendaro.haojia.MyApplication;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;

public class AppUtils {

    /**
     * Flags are compared as the exact strings "1" and "0"; any other value, null included, is
     * neither true nor false.
     */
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
        // API 17 and later read the default agent statically; older versions create a WebView just
        // to read its settings.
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

    // 字节数组转16进制字符串
    public static String toHexString(byte[] bts, String separator, boolean toUpperCase) {
        StringBuilder des = new StringBuilder();
        for (byte b : bts) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes ff; single-digit
            // values get a leading 0, so 10 becomes 0a.
            String hex = Integer.toHexString(b & 0xFF);
            if (toUpperCase)
                hex = hex.toUpperCase();
            if (hex.length() == 1)
                des.append("0");
            // The separator follows every byte, the last one included: bytes 1 and 255 with ":"
            // give "01:ff:".
            des.append(hex).append(separator);
        }
        return des.toString();
    }

    // 计算md5
    public static String md5(String string) {
        // Null or empty input, and either caught exception, yield an empty string; otherwise the
        // result is 32 lowercase hex characters.
        if (TextUtils.isEmpty(string))
            return "";

        String result = "";
        try {
            byte[] bytes = string.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            result = toHexString(md5.digest(), "", false);
        } catch (NoSuchAlgorithmException e) {
            Logger.logWarning("Util", e.toString());
        } catch (UnsupportedEncodingException e) {
            Logger.logWarning("Util", e.toString());
        }
        return result;
    }


    // 校验文件md5，相等返回true
    public static boolean verifyFileMd5(String srcFilePath, @NonNull String string) {
        boolean isOk = false;
        File srcFile = new File(srcFilePath);
        if (srcFile.exists() && !TextUtils.isEmpty(string)) {
            // The file is decoded to text with FileReader and then hashed as UTF-8, so the hash
            // covers the decoded text; an unreadable file gives null, which md5 turns into an
            // empty string that never matches the non-empty expected value.
            String srcFileContent = FileUtils.readFile(srcFile);
            String srcFileMd5 = md5(srcFileContent);
            isOk = TextUtils.equals(string, srcFileMd5);
        }
        return isOk;
    }

    // base64编码
    public static String base64Encode(String content) {
        // Empty input gives null rather than an empty string; getBytes uses the platform default
        // charset, and Base64.DEFAULT wraps long output and ends it with a newline.
        if (TextUtils.isEmpty(content))
            return null;
        else
            return Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
    }

    // string非空判断
    @NonNull
    public static String nonNull(final String input) {
        String result = input;
        if (TextUtils.isEmpty(input))
            result = "";
        return result;
    }

    // 判断应用是否被安装
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        if (packageName == null || "".equals(packageName))
            installed = false;
        else {
            try {
                // GET_UNINSTALLED_PACKAGES also finds packages whose data was kept after
                // uninstall, and the result is the enabled flag, so an installed but disabled app
                // counts as not installed.
                ApplicationInfo info = context
                        .getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                installed = info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    // 获取今日
    public static String today() {
        // Eight digits, year then month then day, in the default time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    // 获取时间戳
    public static String timestamp() {
        // Whole seconds since the epoch, truncated by integer division.
        return String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
    }

    // 获取个推clientId
    public static String clientId() {
        // Reads the push SDK's client id; null or empty becomes an empty string.
        String clientId = PushManager.getInstance()
                .getClientid(MyApplication.getAppContext());
        if (TextUtils.isEmpty(clientId))
            clientId = "";
        return clientId;
    }
}
