/*
 * Gives static access to one private SharedPreferences file, opened lazily from the application
 * context and reused afterwards. String reads default to the empty string. clearSession blanks the
 * stored session and user fields.
 */
package com.rendaro.haojia.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendaro.haojia.MyApplication;

public class PrefsHelper {
    private static SharedPreferences prefs = null;

    public static SharedPreferences getPrefs() {

        if (prefs == null) {

            prefs = MyApplication.getAppContext().getSharedPreferences(
                    "hospitalandroid", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    public static void clearSession() {
        // Values are set to an empty string instead of removed; get returns "" in both cases, so
        // callers cannot tell them apart.
        PrefsHelper.put("key_sessionId", "");
        PrefsHelper.put("key_user_id", "");
        PrefsHelper.put("key_user_mobile", "");
        PrefsHelper.put("key_user_name", "");
        PrefsHelper.put("key_user_nickname", "");
        PrefsHelper.put("key_user_head_img", "");
        PrefsHelper.put("key_user_sex", "");
    }

    public static void put(String key, String value) {
        // apply writes to disk asynchronously, while the new value is visible to get at once.
        PrefsHelper.getPrefs().edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    public static String get(String key) {
        return PrefsHelper.getPrefs().getString(key, "");
    }
}
