package com.rendaro.haojia.thirdparty;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.rendaro.haojia.MyApplication;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtils2 {

    // 字节数组转16进制字符串
    public static String toHexString(byte[] bts, String separator, boolean toUpperCase) {
        StringBuilder des = new StringBuilder();
        for (byte b : bts) {
            // Masking with 0xFF turns a negative byte into 0..255; single digits are zero-padded,
            // e.g. 0x0A becomes "0a".
            String hex = Integer.toHexString(b & 0xFF);
            if (toUpperCase)
                hex = hex.toUpperCase();
            if (hex.length() == 1)
                des.append("0");
            // The separator follows every byte, including the last.
            des.append(hex).append(separator);
        }
        return des.toString();
    }

    // 计算md5
    public static String md5(String string) {
        // Null or empty input returns "" rather than the digest of an empty string; "" is also
        // returned if hashing throws.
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
        // The digest is of the file read as a string, so it matches md5() of the same text, not
        // necessarily a digest of the raw bytes.
        if (srcFile.exists() && !TextUtils.isEmpty(string)) {
            String srcFileContent = FileUtils.readFile(srcFile);
            String srcFileMd5 = AppUtils2.md5(srcFileContent);
            isOk = TextUtils.equals(string, srcFileMd5);
        }
        return isOk;
    }

    // base64编码
    public static String base64Encode(String content) {
        // Null or empty input returns null; encoding uses the platform default charset and DEFAULT
        // flags, which add line breaks.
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
        // A null or empty package name counts as not installed.
        if (packageName == null || "".equals(packageName))
            installed = false;
        else {
            try {
                ApplicationInfo info = context
                        .getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                // A package that is present but disabled counts as not installed.
                installed = info.enabled;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        }
        return installed;
    }

    // 获取今日
    public static String today() {
        // The date uses the device locale and time zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(Calendar.getInstance().getTime());
    }

    // 获取时间戳
    public static String timestamp() {
        // Whole seconds since the epoch, truncated, e.g. 1500000000999 ms gives "1500000000".
        return String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000);
    }

    // 获取个推clientId
    public static String clientId() {
        String clientId = PushManager.getInstance()
                .getClientid(MyApplication.getAppContext());
        // An empty or null client id is returned as "".
        if (TextUtils.isEmpty(clientId))
            clientId = "";
        return clientId;
    }
}
