/*
 * The application. It keeps the app context and instance for static access, registers every live
 * activity (BaseActivity adds and removes itself), keeps the login session and the device id in
 * PrefsHelper, and ends the process in exitApp.
 */
package com.rendaro.haojia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rendaro.common.util.AppInfo;
import com.rendaro.haojia.activity.LoginActivity;
import com.rendaro.haojia.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyApplication extends Application {

    private static MyApplication instance;

    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static int getActivityCount() {
        return activities.size();
    }

    public static boolean hasActivity(String className) {
        for (Activity activity : activities) {
            if (activity.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static String getSession() {
        return PrefsHelper.get("key_sessionId");
    }

    public static void setSessionId(String sessionId) {
        PrefsHelper.put("key_sessionId", sessionId);
    }

    public static void clearSession() {
        PrefsHelper.clearSession();
    }

    /**
     * Whether a session is stored; without one, showLogin opens the login screen.
     */
    public static boolean isLoggedIn(boolean showLogin) {
        boolean loggedIn = !TextUtils.isEmpty(getSession());
        if (!loggedIn && showLogin) {
            Intent intent = new Intent(getAppContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
        return loggedIn;
    }

    /**
     * Finishes every registered activity and ends the process.
     */
    public static void exitApp() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getVersionKey() {
        return AppInfo.getInstance().versionName;
    }

    /**
     * The device id: made once and kept in prefs.
     */
    public static String getToken() {
        String token = PrefsHelper.get("key_device_id");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            PrefsHelper.put("key_device_id", token);
        }
        return token;
    }
}
