/*
 * Measures and clears the app's cache directories. The size counts the internal cache and, only
 * while external storage is mounted, the external cache, summing file lengths recursively and
 * formatting the total in 1024-based units. Clearing removes the same directories depth first and
 * stops at the first file that cannot be deleted.
 */
package com.rendaro.haojia.thirdparty;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheManager {

    /**
     * 获取缓存大小
     */
    public static String getCacheSize(Context context) throws Exception {
        long fileSize = getFileSize(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileSize += getFileSize(context.getExternalCacheDir());
        }
        return formatSize(fileSize);
    }

    /**
     * 清空缓存
     */
    public static boolean clearCache(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The && stops at the first failure, so if the external cache cannot be fully removed
            // the internal one is not touched; the cache directories themselves are deleted too,
            // not only their contents.
            return deleteRecursively(context.getExternalCacheDir())
                    && deleteRecursively(context.getCacheDir());
        } else {
            return deleteRecursively(context.getCacheDir());
        }
    }


    /**
     * Children are deleted before their directory because File.delete succeeds on a directory only
     * when it is empty; a null dir counts as success.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(dir,
                            children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return dir == null ? true : dir.delete();
    }

    // 获取文件大小
    // Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的包名/files/
    // 目录，一般放一些长时间保存的数据
    // Context.getExternalCacheDir() -->
    // SDCard/Android/data/你的应用包名/cache/目录，一般存放临时缓存数据
    public static long getFileSize(File f) throws Exception {
        // Directories are walked recursively; a path that is not a directory or cannot be listed
        // gives 0, and a null argument throws inside the try and is caught, also giving 0.
        long size = 0;
        try {
            File flist[] = f.listFiles();
            if (flist != null) {
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFileSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
    // 转换文件大小
    public static String formatSize(double fileS) {
        String fileSizeString;
        // Steps through the units by dividing by 1024 and rounds half up to two places: 512 gives
        // 0KB, 1536 gives 1.50KB, 3145728 gives 3.00MB.
        double kiloByte = fileS / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            fileSizeString = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
            return fileSizeString;
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            fileSizeString = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
            return fileSizeString;
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            fileSizeString = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
            return fileSizeString;
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        fileSizeString = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
        return fileSizeString;
    }

}
