/*
 * Resolves app storage locations: a files directory that prefers writable external storage, an
 * external cache directory path ending in a separator, and a picture path in the public DCIM
 * folder.
 */
package com.rendaro.haojia.helper;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;

public class StorageHelper {
    private static String appDirectory = "/.rendaro/haojia/";

    public static File getFilesDirectory(Context context, boolean internal) {
        File dir = null;
        if (!internal) {
            dir = context.getExternalFilesDir("");
            // An external directory that exists but cannot be written counts as unavailable and
            // falls back to internal storage below.
            if (dir != null && !dir.canWrite()) {
                dir = null;
            }
        }
        if (dir == null) {
            // Failed to use external storage. We should use internal storage then.
            dir = context.getFilesDir();
        }

        return dir;
    }

    @Nullable
    public static String getCacheDirectory(Context context) {
        String cacheDirPath = null;
        // Both branches only let execution continue, for built-in external storage or for
        // removable storage that is mounted; any other state returns null.
        if (!Environment.isExternalStorageRemovable()) {
            // 外部存储可用
        } else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 外部存储可用
        } else {
            return cacheDirPath;
        }

        File cacheDir = context.getExternalCacheDir();
        // mkdirs creates a missing directory; one that can't be created or written leaves the
        // result null.
        if (cacheDir != null
                && (cacheDir.exists() || cacheDir.mkdirs())
                && cacheDir.canWrite()) {
            cacheDirPath = cacheDir.getAbsolutePath();
            // The trailing separator lets callers append names directly, as DownloadHelper does
            // with apks/.
            if (!TextUtils.isEmpty(cacheDirPath) && !cacheDirPath.endsWith(File.separator)) {
                cacheDirPath += File.separator;
            }
        }

        return cacheDirPath;
    }

    public static String getPicturePath(String picName) {
        // For picName 42 this gives the DCIM path followed by /haojia_42.jpg.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + File.separator
                + "haojia_" + picName + ".jpg";
    }
}
