/*
 * Computes where React Native files live, inside a ReactNative folder under the app's internal
 * files directory. The static fields are evaluated when the class loads, and each one calls
 * getBaseDir, so loading the class needs MyApplication's context and creates that folder.
 */
package com.rendaro.haojia.react;

import com.rendaro.haojia.MyApplication;

import java.io.File;

public class ReactPaths {

    public static String appName = "Haojia";

    public static String getBaseDir() {
        String path = MyApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + "ReactNative" + File.separator;
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
        }

        return path;
    }

    /**
     * With files directory F, this resolves to F/ReactNative/bundle/.
     */
    public static final String bundleDir = getBaseDir() + "bundle" + File.separator;
    public static final String bundleDirAlt = getBaseDir() + "bundle" + File.separator;
    static final String downloadPatchPath = getBaseDir() + "download" + File.separator + "patch.zip";

    public static final String bundleFile = getBaseDir() + File.separator + "bundle" + File.separator + "index.android.bundle";
    public static final String updatedBundleFile = getBaseDir() + File.separator + "updated" + File.separator + "index.android.bundle";

    public static final String updatedDir = getBaseDir() + "updated" + File.separator;
    public static final String patchFile = getBaseDir() + "updated" + File.separator + "patch.pat";

}
