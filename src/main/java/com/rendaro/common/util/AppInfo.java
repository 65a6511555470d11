/*
 * The app's version name and its distribution channel (the manifest's "channel" meta-data), read
 * once from the package manager.
 */
package com.rendaro.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.rendaro.haojia.MyApplication;

public class AppInfo {
    private static AppInfo instance;

    public String versionName = "";
    public String channel = "";

    private AppInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // the package is always found for itself
        }
    }

    public static AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo(MyApplication.getAppContext());
        }
        return instance;
    }
}
