/*
 * Handles download-complete broadcasts by ignoring every download except the one whose id is in
 * DownloadHelper.downloadId. It looks that download up in DownloadManager and hands its local file
 * URI to DownloadHelper.installApk.
 */
package com.rendaro.haojia.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.rendaro.haojia.helper.DownloadHelper;

/**
 * 下载完成广播接收器：更新包下载完成后安装
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing, the id is -1, which matches only if DownloadHelper.downloadId
        // is -1 as well.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != DownloadHelper.downloadId) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        try {
            // An empty cursor, such as one for a download no longer known to the manager, installs
            // nothing.
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                DownloadHelper.getInstance().installApk(context, Uri.parse(localUri));
            }
        } finally {
            // The cursor is closed even when installApk throws.
            cursor.close();
        }
    }
}
