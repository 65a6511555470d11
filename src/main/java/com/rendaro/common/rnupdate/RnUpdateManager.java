/*
 * Keeps the app's bundle current in three stages. It releases the packaged base bundle from assets
 * into "bundle", fetches a patch or full bundle into "updated", and on a later resume copies
 * "updated" over "bundle" before recreating the React context. A main-thread singleton holds two
 * busy flags, so only one release and one check run at a time, plus a per-patch error count that
 * throttles retries. A check posts the app and bundle versions to the patch endpoint. The reply
 * drives downloadPatch and PatchMergeTask, falling back to downloadFullBundle and BundleUnzipTask
 * when no merged bundle results.
 */
package com.rendaro.common.rnupdate;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.rendaro.common.download.FileDownloader;
import com.rendaro.common.util.AppInfo;
import com.rendaro.haojia.activity.NavigateActivity;
import com.rendaro.haojia.callback.ResultCallback;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.model.HttpResponse;
import com.rendaro.haojia.model.RnPatchInfo;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.react.ReactHelper;
import com.rendaro.haojia.service.RebootService;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.FileUtils;
import com.rendaro.haojia.thirdparty.Logger;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RnUpdateManager {
    private static final String TAG = RnUpdateManager.class.getSimpleName();
    /**
     * Created lazily by getInstance without locking, so use stays on the main thread as the
     * annotations mark.
     */
    private static RnUpdateManager instance;
    /**
     * True while BaseBundleUnzipTask runs; while set, a second release is dropped and
     * requestPatchInfo starts no request.
     */
    private boolean baseReleasing = false;
    /**
     * True from the start of a patch request until onUpdateFinished; while set, further checks
     * start no new request.
     */
    private boolean updating = false;
    /**
     * Result receiver of the current check; onUpdateFinished calls it but does not clear it.
     */
    private ResultCallback<Boolean> callback;
    /**
     * After 3 failures for one patch version, non-forced checks pause until 3600000 ms, one hour,
     * have passed since the last failure.
     */
    private final long maxErrors = 3;
    private final long errorWindowMillis = 3600000;
    private int errorCount = 0;
    /**
     * Patch version from the last non-forced reply; a different version resets errorCount.
     */
    private String patchVersion;
    private long lastErrorTime = 0;
    /**
     * Activities whose canonical class name is listed here never start a check on resume; the
     * constructor adds NavigateActivity.
     */
    private final List<String> ignoredActivities = new ArrayList<>();

    private RnUpdateManager() {
        ignoredActivities.add(NavigateActivity.class.getCanonicalName());
    }

    /**
     * Returns false for a null activity or a listed one, true otherwise.
     */
    @MainThread
    public boolean canUpdateIn(Activity activity) {
        if (activity != null) {
            Class<? extends Activity> activityClass = activity.getClass();
            if (activityClass != null && !ignoredActivities.contains(activityClass.getCanonicalName())) {
                return true;
            }
        }
        return false;
    }

    @MainThread
    public static RnUpdateManager getInstance() {
        if (instance == null) {
            instance = new RnUpdateManager();
        }
        return instance;
    }

    /**
     * Only the flags are cleared; tasks already running keep going and still report when they end.
     */
    @MainThread
    public void reset() {
        baseReleasing = false;
        updating = false;
    }

    /**
     * A call made while a release is running is dropped, and its done callback is never called.
     */
    @MainThread
    public void prepareBaseBundle(Context context, final ResultCallback<Boolean> done) {
        if (!baseReleasing) {
            baseReleasing = true;
            BaseBundleUnzipTask task = new BaseBundleUnzipTask();
            task.execute(context, new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean data) {
                    // baseReleasing is cleared before done runs, so done can start a check without
                    // being blocked.
                    baseReleasing = false;
                    done.onResult(data);
                }
            });
        }
    }

    /**
     * If an updated bundle is waiting, it is applied and the React context recreated; otherwise,
     * outside ignored activities, a non-forced check starts with no callback.
     */
    @MainThread
    public void onActivityResumed(Activity activity) {
        if (activity != null) {
            Class<? extends Activity> activityClass = activity.getClass();
            if (activityClass != null) {
                if (hasUpdatedBundle()) {
                    try {
                        applyUpdate();
                        ReactHelper.recreateReactContext();
                    } catch (Exception e) {
                        // Any exception while applying or recreating falls back to restarting the
                        // app.
                        RebootService.restartApp();
                    }
                } else if (canUpdateIn(activity)) {
                    checkUpdate(false, null);
                }
            }
        }
    }

    /**
     * Does nothing unless an updated bundle file exists.
     */
    public void applyUpdate() {
        if (getInstance().hasUpdatedBundle()) {
            ReactHelper.clearImageCache();
            FileUtils.copyDirectory(RnPaths.updatedDir, RnPaths.bundleDir, true);
            // Deleting "updated" after the copy makes hasUpdatedBundle false, so the next resume
            // checks for updates instead of applying again.
            FileUtils.deletePath(RnPaths.updatedDir);
            // The pending version becomes the current one and the pending key is emptied.
            PrefsHelper.put("key_rn_bundle_version", PrefsHelper.get("key_rn_bundle_new_version"));
            PrefsHelper.put("key_rn_bundle_new_version", "");
        }
    }

    @MainThread
    public void checkUpdate(boolean force, ResultCallback<Boolean> onDone) {
        // A check without a callback, as on resume, leaves a running check's callback in place.
        if (onDone != null || !updating) {
            this.callback = onDone;
        }
        // requestPatchInfo decides whether a request actually starts; the callback set above may
        // be answered at once.
        requestPatchInfo(force);
    }

    private void requestPatchInfo(final boolean force) {
        // While either flag is set, no request is made.
        if (!baseReleasing && !updating) {
            // An updated bundle already waiting ends the check at once with true instead of
            // downloading again.
            if (hasUpdatedBundle()) {
                Logger.logWithTag(TAG, "isUpdatedBundleFileValid true");
                onUpdateFinished();
            } else {
                updating = true;
                Map<String, String> parameters = new HashMap<>();
                // Against a non-default host, the request carries status "2".
                if (!ServerConfig.isDefaultHost()) {
                    parameters.put("status", "2");
                }
                // With no stored version, "1.3.8" is assumed, the same value BaseBundleUnzipTask
                // stores after releasing the base bundle.
                String bundleVersion = PrefsHelper.get("key_rn_bundle_version");
                if (TextUtils.isEmpty(bundleVersion)) {
                    bundleVersion = "1.3.8";
                }
                // For example, app version 2.0.1 with no stored bundle version sends
                // "1_2.0.1_1.3.8".
                parameters.put("appInfo", String.format("1_%s_%s", AppInfo.getInstance().versionName, bundleVersion));
                ApiClient api = new ApiClient();
                api.post("/buyerapi/patchs/getPatchVersion", parameters, new ResponseListener() {
                    @Override
                    public void onResponse(String path, HttpResponse response) {
                        // A false result, a missing reply body or an invalid patch all count as
                        // failures toward the throttle.
                        if (!response.result) {
                            onUpdateFailed();
                        } else {
                            RnPatchInfo info = ApiClient.parseElement(response.data, RnPatchInfo.class);
                            if (info == null || info.isInvalid()) {
                                onUpdateFailed();
                            } else {
                                // Forced checks skip the throttle and leave patchVersion and
                                // errorCount untouched.
                                if (!force) {
                                    // A newly published patch version gets a fresh error budget.
                                    boolean patchVersionChanged = !TextUtils.equals(patchVersion, info.getPatch_version());
                                    if (patchVersionChanged) {
                                        errorCount = 0;
                                        patchVersion = info.getPatch_version();
                                    }
                                    // Too many failures for this patch: pause retries within the error window
                                    if (errorCount >= maxErrors) {
                                        Logger.logWithTag(TAG, String.format(Locale.getDefault(), "更新补丁时发生错误的次数已超过%d次", maxErrors));
                                        // Example: the third failure is recorded at time T; a
                                        // check at T + 1800000 ms finishes without downloading,
                                        // while one at T + 4000000 ms passes the window and
                                        // proceeds.
                                        if (System.currentTimeMillis() - lastErrorTime < errorWindowMillis) {
                                            onUpdateFinished();
                                            return;
                                        } else {
                                            // The count restarts at 0, so three more failures are
                                            // needed before the next pause.
                                            lastErrorTime = System.currentTimeMillis();
                                            errorCount = 0;
                                        }
                                    }
                                }
                                downloadPatch(info, RnPaths.patchZipPath);
                            }
                        }
                    }
                });
            }
        } else {
            Logger.logWithTag(TAG, "isBaseResReleasing " + baseReleasing + " isUpdating " + updating);
            // A running update answers when it ends; a base release has no update to wait for.
            if (!updating) {
                onUpdateFinished();
            }
        }
    }

    /**
     * Returns true once a download has started; the outcome is reported later through
     * onUpdateFinished.
     */
    private boolean downloadPatch(final RnPatchInfo info, final String path) {
        boolean success = false;
        // The merged bundle is verified against this md5, so a reply without it counts as a
        // failure.
        if (TextUtils.isEmpty(info.getMd5_bundle())) {
            onUpdateFailed();
        } else {
            // The old zip is removed before downloading to the same path.
            FileUtils.deletePath(path);
            Logger.logWithTag(TAG, "Begin download RN patch RnPatchInfo is " + info.toString());
            FileDownloader downloader = new FileDownloader(info.getPatch_url(), path, new FileDownloader.DownloadListener() {

                @Override
                public void onSuccess() {
                    Logger.logWithTag(TAG, "Download RN patch success");
                    File file = new File(path);
                    if (file.exists()) {
                        // PatchMergeTask always reports true, so the branch below tests the file
                        // rather than the value.
                        PatchMergeTask task = new PatchMergeTask(info, path, new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean data) {
                                // A merged bundle that passed verification is recorded as the
                                // pending version; otherwise the full bundle is fetched instead.
                                if (hasUpdatedBundle()) {
                                    PrefsHelper.put("key_rn_bundle_new_version", info.getPatch_version());
                                    onUpdateFinished();
                                } else {
                                    PrefsHelper.put("key_rn_bundle_new_version", "");
                                    downloadFullBundle(info);
                                }
                            }
                        });
                        task.execute();
                    } else {
                        // A download that reports success but leaves no file counts as a failure.
                        onUpdateFailed();
                    }
                }

                @Override
                public void onFailure() {
                    Logger.logWithTag(TAG, "Download RN patch failed");
                    onUpdateFailed();
                }
            });
            downloader.start();
            success = true;
        }
        return success;
    }

    /**
     * Failures on this fallback path call onUpdateFinished, not onUpdateFailed, so they do not add
     * to errorCount.
     */
    private boolean downloadFullBundle(final RnPatchInfo info) {
        boolean success = false;
        if (TextUtils.isEmpty(info.getMd5_bundle())) {
            onUpdateFinished();
        } else {
            // The name includes the patch version, for example "full-bundle-2.1.zip" in the
            // download folder.
            final String bundlePath = RnPaths.getRootDir() + "download" + File.separator + String.format("full-bundle-%s.zip", info.getPatch_version());
            FileUtils.deletePath(bundlePath);
            Logger.logWithTag(TAG, "Begin download RN full bundle...");
            FileDownloader downloader = new FileDownloader(info.getBundle_url(), bundlePath, new FileDownloader.DownloadListener() {
                @Override
                public void onSuccess() {
                    Logger.logWithTag(TAG, "Download RN full bundle success");
                    unzipFullBundle(info, bundlePath);
                }

                @Override
                public void onFailure() {
                    Logger.logWithTag(TAG, "Download RN full bundle failed");
                    // Ends the check; hasUpdatedBundle is false here, so the callback receives
                    // false.
                    onUpdateFinished();
                }
            });
            downloader.start();
            success = true;
        }
        return success;
    }

    /**
     * The BundleUnzipTask result is ignored; onUpdateFinished reports whether the updated bundle
     * file exists.
     */
    private void unzipFullBundle(RnPatchInfo info, String path) {
        // Clearing "updated" first keeps leftover merge output from mixing with the full bundle's
        // files.
        FileUtils.deletePath(RnPaths.updatedDir);
        BundleUnzipTask task = new BundleUnzipTask(new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                onUpdateFinished();
            }
        });
        task.execute(path, info);
    }

    /**
     * The existence of updatedBundlePath is the one signal used to decide whether an update is
     * waiting.
     */
    public boolean hasUpdatedBundle() {
        // 正式更新bundle文件是否存在
        File file = new File(RnPaths.updatedBundlePath);
        if (!file.exists()) {
            // When the file is missing, the stored md5 of the updated bundle is also cleared.
            PrefsHelper.put("key_rn_updated_bundle_md5", "");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Counts a failure and timestamps it for the retry window checked in requestPatchInfo.
     */
    private void onUpdateFailed() {
        errorCount++;
        lastErrorTime = System.currentTimeMillis();
        onUpdateFinished();
    }

    /**
     * The result tells the caller whether an updated bundle is waiting for applyUpdate on a later
     * resume.
     */
    private void onUpdateFinished() {
        updating = false;
        // The callback stays set after this call, so a later finish with no new callback reaches
        // it again.
        if (callback != null) {
            callback.onResult(hasUpdatedBundle());
        }
    }

    /**
     * Its inputs come through the constructor; execute() is called with no arguments, so
     * patchInfos is not read.
     */
    private static class PatchMergeTask extends AsyncTask<RnPatchInfo, Void, Void> {
        private final RnPatchInfo patchInfo;
        private final String patchZip;
        private final ResultCallback<Boolean> callback;

        PatchMergeTask(RnPatchInfo patchInfo, String patchZip, ResultCallback<Boolean> callback) {
            this.patchInfo = patchInfo;
            this.patchZip = patchZip;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(RnPatchInfo... patchInfos) {
            // 删掉原来的补丁，清空已更新的bundle版本号
            FileUtils.deletePath(RnPaths.getRootDir() + "updated");
            PrefsHelper.put("key_rn_bundle_new_version", "");
            // The patch zip is unpacked into "updated", where patchFilePath expects the patch
            // file.
            if (FileUtils.unzip(patchZip, RnPaths.getRootDir() + "updated")) {
                // The merge writes to a .tmp file, which is moved into updatedBundlePath only
                // after its md5 passes, so hasUpdatedBundle never sees an unverified merge.
                String tempMergedBundle = RnPaths.updatedBundlePath + ".tmp";
                FileUtils.deletePath(tempMergedBundle);
                FileUtils.applyPatch(RnPaths.bundleEntryPath, RnPaths.patchFilePath, tempMergedBundle);
                // The patch file is deleted once applied.
                FileUtils.deletePath(RnPaths.patchFilePath);
                boolean md5Valid = AppUtils.verifyFileMd5(tempMergedBundle, patchInfo.getMd5_bundle());
                // On a mismatch, "download" and "updated" are removed, so hasUpdatedBundle turns
                // false and the caller falls back to the full bundle.
                if (!md5Valid) {
                    Logger.logWarning(TAG, "合并后的bundle文件的md5值不正确");
                    FileUtils.deletePath(RnPaths.getRootDir() + "download");
                    FileUtils.deletePath(RnPaths.updatedDir);
                } else {
                    // The md5 is recorded before the move.
                    PrefsHelper.put("key_rn_updated_bundle_md5", patchInfo.getMd5_bundle());
                    // 已更新的bundle文件
                    try {
                        org.apache.commons.io.FileUtils.moveFile(new File(tempMergedBundle), new File(RnPaths.updatedBundlePath));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 更新资源
                    File resBundle = new File(RnPaths.updatedDir + "res");
                    // Resource folders in "updated/res" are moved up into "updated", the same
                    // layout BaseBundleUnzipTask gives "bundle", before applyUpdate copies one
                    // over the other.
                    if (resBundle.exists()) {
                        for (File folder : resBundle.listFiles()) {
                            if (folder.isDirectory()) {
                                try {
                                    org.apache.commons.io.FileUtils.moveDirectoryToDirectory(folder, new File(RnPaths.updatedDir), true);
                                } catch (IOException e) {
                                    Logger.logWarning(TAG, e.toString());
                                }
                            }
                        }
                        resBundle.delete();
                    }
                    // Removes the download folder, including the patch zip.
                    FileUtils.deletePath(RnPaths.getRootDir() + "download");
                }
            }
            return null;
        }

        /**
         * Finishing and cancelling both report true; the caller checks the file instead.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Logger.logWithTag(TAG, "合并热更新补丁结束");
            callback.onResult(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback.onResult(true);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            callback.onResult(true);
        }
    }

    /**
     * Parameters are [zip path, RnPatchInfo], in that order, as cast below.
     */
    private static class BundleUnzipTask extends AsyncTask<Object, Void, Void> {
        private final ResultCallback<Boolean> callback;

        BundleUnzipTask(ResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The zip is expected to hold bundle/index.android.bundle and bundle/res inside
            // "updated".
            if (FileUtils.unzip((String) params[0], RnPaths.updatedDir)) {
                // 新bundle的md5
                RnPatchInfo info = (RnPatchInfo) params[1];
                String bundle = RnPaths.updatedDir + "bundle/index.android.bundle";
                // If verification fails, the extracted files are deleted and no updated bundle
                // remains.
                boolean verified = AppUtils.verifyFileMd5(bundle, info.getMd5_bundle());
                if (!verified) {
                    FileUtils.deletePath(RnPaths.updatedDir);
                    FileUtils.deletePath(RnPaths.bundleDirAlias);
                } else {
                    // The pending version is stored as soon as the md5 matches.
                    PrefsHelper.put("key_rn_bundle_new_version", info.getPatch_version());
                    // 已更新的bundle文件
                    try {
                        // Moves the bundle file up to the top of "updated", where hasUpdatedBundle
                        // looks for it.
                        org.apache.commons.io.FileUtils.moveFileToDirectory(new File(bundle), new File(RnPaths.updatedDir), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 更新资源
                    String resPath = RnPaths.updatedDir + "bundle/res/";
                    File resBundle = new File(resPath);
                    File target = new File(RnPaths.updatedDir);
                    // A missing res folder gives an empty array, so the loop is skipped.
                    for (File folder : resBundle.exists() ? resBundle.listFiles() : new File[0]) {
                        if (folder.isDirectory()) {
                            try {
                                org.apache.commons.io.FileUtils.moveDirectoryToDirectory(folder, target, true);
                            } catch (IOException e) {
                                Logger.logWarning(TAG, e.toString());
                            }
                        }
                    }
                    // The emptied "bundle" subfolder inside "updated" is removed.
                    FileUtils.deletePath(RnPaths.updatedDir + "bundle");
                    FileUtils.deletePath(RnPaths.bundleDirAlias);
                }
            }
            return null;
        }

        /**
         * Success reports true even when verification failed, cancellation reports false, and the
         * caller ignores both values.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            callback.onResult(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            callback.onResult(false);
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            callback.onResult(false);
        }
    }

    /**
     * Parameters are [Context, ResultCallback]; the callback is read in doInBackground and called
     * later on the main thread.
     */
    private static class BaseBundleUnzipTask extends AsyncTask<Object, Void, Void> {
        private ResultCallback<Boolean> callback;

        @Override
        protected Void doInBackground(Object... params) {
            // Until this line runs, callback is null and the completion methods call nothing.
            callback = (ResultCallback<Boolean>) params[1];
            String rootDir = RnPaths.getRootDir();
            // The current bundle is removed first, so a failed copy or unzip leaves no base
            // bundle.
            FileUtils.deletePath(RnPaths.getRootDir() + "bundle");
            // 删除旧的压缩bundle包
            FileUtils.deletePath(rootDir + "bundle-android-1.3.8.zip");
            // 复制新的压缩bundle包
            Context appContext = (Context) params[0];
            // Copies the packaged zip from assets into the root folder.
            if (!FileUtils.copyAsset(appContext, rootDir, "bundle-android-1.3.8.zip")) {
                FileUtils.deletePath(rootDir + "bundle-android-1.3.8.zip");
            } else {
                // Unzipping into the root is expected to produce "bundle" with a "res" folder
                // inside.
                if (!FileUtils.unzip(rootDir + "bundle-android-1.3.8.zip", rootDir)) {
                    FileUtils.deletePath(rootDir + "bundle-android-1.3.8.zip");
                } else {
                    String resPath = rootDir + "bundle" + File.separator + "res" + File.separator;
                    File resBundle = new File(resPath);
                    // 往外倒腾一次
                    File target = new File(rootDir + "bundle" + File.separator);
                    // Moves each resource folder from bundle/res up into bundle/.
                    for (File folder : resBundle.listFiles()) {
                        if (folder.isDirectory()) {
                            try {
                                org.apache.commons.io.FileUtils.moveDirectoryToDirectory(folder, target, true);
                            } catch (IOException e) {
                                Logger.logWarning(TAG, e.toString());
                            }
                        }
                    }
                    // The emptied res folder and the zip are removed.
                    FileUtils.deleteFileOrDir(resBundle);
                    FileUtils.deletePath(rootDir + "bundle-android-1.3.8.zip");
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The base version is stored and true is reported on each completion; failures inside
            // doInBackground show only as missing files.
            PrefsHelper.put("key_rn_bundle_version", "1.3.8");
            if (callback != null) {
                callback.onResult(true);
            }
        }

        /**
         * Cancellation also reports true, which lets the prepareBaseBundle wrapper clear
         * baseReleasing.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (callback != null) {
                callback.onResult(true);
            }
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }
}
