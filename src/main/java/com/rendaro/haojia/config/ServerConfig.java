package com.rendaro.haojia.config;

import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.thirdparty.Logger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class ServerConfig {

    private static final String TAG = ServerConfig.class.getName();
    private static String host = "wap.shop.example";

    /**
     * Release builds return at once and keep the default host. Any URL built before this call also
     * uses the default.
     */
    public static void loadDebugConfig() {
        if ((MyApplication.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            return;
        }

        File file = new File("/sdcard/configtest.txt");
        // A missing or unreadable file leaves the host as it is.
        if (!file.exists() || !file.canRead()) {
            return;
        }

        FileReader fileReader = null;
        try {
            fileReader = new FileReader(file);
            Properties properties = new Properties();
            properties.load(fileReader);
            // An empty or absent hj_server keeps the current host. Only a non-empty value replaces
            // it and shows a toast naming it.
            String server = properties.getProperty("hj_server", "");
            if (!TextUtils.isEmpty(server)) {
                host = server;
                Toast.makeText(MyApplication.getAppContext(), "~~~现在使用的服务器地址是: " + host + "~~~", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException ex) {
            Logger.logWarning(TAG, ex.toString());
        } finally {
            // The reader is closed even when load() throws. A failure to close is only logged.
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
            } catch (IOException ex) {
                Logger.logWarning(TAG, ex.toString());
            }
        }
    }

    /**
     * host 不带协议时，path 必须以 / 开头，否则返回空字符串。
     */
    @NonNull
    public static String buildUrl(String path) {
        if (host.startsWith("http")) {
            return host + path;
        }

        if (TextUtils.isEmpty(path)) {
            return "";
        }

        if (!path.startsWith("/")) {
            return "";
        }

        return "https://" + host + path;
    }

    public static String getBaseUrl() {
        if (host.startsWith("http")) {
            return host;
        }

        return "https://" + host;
    }

    public static boolean isDefaultHost() {
        return TextUtils.equals("https://wap.shop.example", getBaseUrl());
    }

}
