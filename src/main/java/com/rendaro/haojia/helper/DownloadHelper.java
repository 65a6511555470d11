/*
 * Queues APK downloads with the system DownloadManager into an apks folder under the external
 * cache directory, and launches the package installer for a downloaded file. The single instance
 * is created lazily by getInstance and holds the DownloadManager obtained from the application
 * context. downloadApk validates the URL and resolves the target folder through StorageHelper. It
 * then records the id of the queued download in the static downloadId.
 */
package com.rendaro.haojia.helper;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.thirdparty.Logger;

import java.io.File;

public final class DownloadHelper {
    /**
     * Overwritten by every enqueue, so it holds only the id of the most recent download; 0 until
     * one is queued.
     */
    public static long downloadId = 0;

    private static DownloadHelper instance = null;

    private DownloadManager downloadManager = null;

    private DownloadHelper() {
        downloadManager = (DownloadManager) MyApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public void downloadApk(Context context, String url, String filename) {
        // Anything not starting with http, a prefix that also admits https, is ignored without
        // feedback.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }

        String apkDir = getApkDir(context);
        // Empty or null means StorageHelper found no writable external cache, so the user gets a
        // toast and nothing is queued.
        if (TextUtils.isEmpty(apkDir)) {
            Toast.makeText(MyApplication.getAppContext(), R.string.external_storage_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String destUri = "file://" + apkDir + filename;
        Logger.logInfo("" + destUri);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.parse(destUri));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.allowScanningByMediaScanner();
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(filename);
        downloadId = downloadManager.enqueue(request);
    }

    @Nullable
    public String getApkDir(Context context) {
        String cacheDirectory = StorageHelper.getCacheDirectory(context);
        if (!TextUtils.isEmpty(cacheDirectory)) {
            // The cache path from StorageHelper ends with a separator, so appending apks/ yields a
            // folder path that also ends with one.
            cacheDirectory += "apks" + File.separator;
        }
        return cacheDirectory;
    }

    public void installApk(Context context, Uri localUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(localUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
