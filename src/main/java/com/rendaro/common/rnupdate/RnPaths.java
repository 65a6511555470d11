/*
 * Builds the fixed file paths used by the bundle update flow, all under a "ReactNative" folder
 * inside the directory from StorageHelper.getFilesDirectory. The static fields are computed once
 * at class load, and each getRootDir call creates the root folder if it is missing.
 */
package com.rendaro.common.rnupdate;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.helper.StorageHelper;

import java.io.File;

public class RnPaths {
    public static final String bundleDir = getRootDir() + "bundle" + File.separator;
    public static final String bundleDirAlias = getRootDir() + "bundle" + File.separator;
    static final String patchZipPath = getRootDir() + "download" + File.separator + "patch.zip";
    public static final String bundleEntryPath = getRootDir() + File.separator + "bundle" + File.separator + "index.android.bundle";
    public static final String updatedBundlePath = getRootDir() + File.separator + "updated" + File.separator + "index.android.bundle";
    public static final String updatedDir = getRootDir() + "updated" + File.separator;
    public static final String patchFilePath = getRootDir() + "updated" + File.separator + "patch.pat";

    /**
     * The returned root ends with a separator, so callers append names directly.
     */
    public static String getRootDir() {
        String rootDir = StorageHelper.getFilesDirectory(MyApplication.getAppContext(), true).getAbsolutePath() + File.separator + "ReactNative" + File
            .separator;
        File file = new File(rootDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return rootDir;
    }
}
