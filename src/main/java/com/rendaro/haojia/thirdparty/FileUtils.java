/*
 * File-system helpers for extracting ZIP archives, copying bundled assets and directory trees,
 * reading a file as text, deleting paths, and merging a text patch into a base file with
 * diff-match-patch. Most operations report success as a boolean instead of throwing, and the
 * multi-file ones stop at the first failure without undoing files already written. Streams are
 * closed in finally blocks through closeQuietly, and applyPatch reads both inputs through
 * readFile.
 */
package com.rendaro.haojia.thirdparty;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件操作
 */
public class FileUtils {

    /**
     * Null is ignored and a close failure is only printed, so a finally block can close several
     * streams in a row without one failure skipping the rest.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ZIP解压
     * 注意这里没有考虑磁盘空间是否足够
     */
    public static boolean unzip(String zipFilePath, String dest) {
        // Entries are extracted in archive order; a false result can leave earlier entries already
        // written under dest.
        File zipF = new File(zipFilePath);
        if (!zipF.exists()) {
            Logger.logError("zip file not exists: " + zipFilePath);
            return false;
        }
        File outDir = new File(dest);
        // An existing output directory is reused.
        if (!outDir.exists() && !outDir.mkdirs()) {
            Logger.logError("mkdir output dir failed: " + dest);
            return false;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(zipF);
        } catch (FileNotFoundException e) {
            Logger.logError(e.toString());
            return false;
        }
        ZipInputStream zipin = new ZipInputStream(in);
        ZipEntry ze = null;
        FileOutputStream out = null;
        try {
            // getNextEntry positions zipin at the next entry, and read on zipin then returns only
            // that entry's bytes until -1.
            while ((ze = zipin.getNextEntry()) != null) {
                String filename = ze.getName();
                Logger.logInfo("start process file: " + filename);
                if (ze.isDirectory()) {
                    // A "./" directory entry stands for the output root itself and is skipped.
                    if (!filename.equals("./")) {
                        File fmd = new File(dest + File.separator + filename);
                        // reject entries that resolve outside the output directory
                        if (!fmd.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                            Logger.logError("invalid zip entry: " + filename);
                            return false;
                        }
                        boolean makeDirRet = fmd.mkdirs();
                        if (!makeDirRet) {
                            Logger.logError("mkdir failed: " + fmd);
                            return false;
                        }
                    }
                } else {
                    // The entry name is joined to dest unchanged, so names containing .. need the
                    // canonical check: with dest /data/out, entry ../x resolves to /data/x and is
                    // rejected, and appending the separator keeps a sibling such as /data/outside
                    // from matching the /data/out prefix.
                    File file = new File(dest + File.separator + filename);
                    // reject entries that resolve outside the output directory
                    if (!file.getCanonicalPath().startsWith(outDir.getCanonicalPath() + File.separator)) {
                        Logger.logError("invalid zip entry: " + filename);
                        return false;
                    }
                    // Parents are created here because an archive may list a file without a
                    // separate entry for its directory.
                    File parentFile = new File(file.getParent());
                    if (!parentFile.exists() && !parentFile.mkdirs()) {
                        return false;
                    }
                    // createNewFile returns false when the file already exists, so an existing
                    // file at the target path ends extraction with false instead of being
                    // overwritten.
                    boolean createFileRet = file.createNewFile();
                    if (createFileRet) {
                        // out is reassigned for each file and closed after it; the finally closes
                        // the last stream again, or the one still open when an IOException
                        // interrupts a copy.
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int l;
                        while ((l = zipin.read(buffer)) != -1) {
                            out.write(buffer, 0, l);
                            out.flush();
                        }
                        out.close();
                    } else {
                        Logger.logError("create file failed: " + file);
                        return false;
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Logger.logError(e.toString());
            return false;
        } finally {
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(zipin);
        }
    }

    /**
     * 复制Assets资源文件
     */
    public static boolean copyAsset(Context context, String dest, String fileNameInAsset) {
        // Wraps the single name in a list so the same rules apply: an empty or null name is
        // skipped and the call still returns true.
        List<String> fileNameInAssetList = new ArrayList<>();
        fileNameInAssetList.add(fileNameInAsset);
        return copyAssets(context, dest, fileNameInAssetList);
    }

    /**
     * 复制Assets资源文件
     *
     * @param dest:               目的目录
     * @param fileNameInAssetArr: Assets目录下的文件名列表
     */
    public static boolean copyAssets(Context context, String dest, List<String> fileNameInAssetArr) {
        // A null or empty list fails before the destination is created.
        if (AppUtils.isCollectionEmpty(fileNameInAssetArr)) {
            return false;
        }
        File destDir = new File(dest);
        if (!destDir.exists() && !destDir.mkdirs()) {
            return false;
        }
        // The destination must be a writable directory, so an existing plain file at that path
        // fails here.
        if (!destDir.isDirectory() || !destDir.canWrite()) {
            return false;
        }

        final AssetManager am = context.getAssets();
        for (String fileNameInAsset : fileNameInAssetArr) {
            if (TextUtils.isEmpty(fileNameInAsset)) {
                continue;
            }
            File destFile = null;
            File fileNameInAssetFile = new File(fileNameInAsset);
            // A name with directories keeps them under dest: asset web/app.js is written to
            // dest/web/app.js after dest/web is created.
            if (TextUtils.isEmpty(fileNameInAssetFile.getParent())) {
                destFile = new File(dest, fileNameInAsset);
            } else {
                //create dir
                String destFileDir = dest + File.separator + fileNameInAssetFile.getParent() + File.separator;
                File destFileDirFile = new File(destFileDir);
                if (!destFileDirFile.exists()) {
                    if (!destFileDirFile.mkdirs()) {
                        return false;
                    }
                }
                if (!destFileDirFile.isDirectory()) {
                    return false;
                }
                destFile = new File(destFileDir, fileNameInAssetFile.getName());
            }

            // Files already present are skipped, not overwritten, so repeating the call copies
            // only missing assets.
            if (destFile.exists()) {
                continue;
            }
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = am.open(fileNameInAsset);
                out = new FileOutputStream(destFile);
                copyStream(in, out);
            } catch (IOException e) {
                Logger.logError(e.toString());
                // One failed asset aborts the rest of the list with false, and assets copied
                // earlier stay in place.
                return false;
            } finally {
                FileUtils.closeQuietly(in);
                FileUtils.closeQuietly(out);
            }
        }
        return true;
    }

    /**
     * Copies in 1024-byte chunks until end of stream and leaves both streams open for the caller
     * to close.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            os.write(buffer, 0, read);
        }
    }

    /**
     * Reads the whole file one char at a time with FileReader's default charset; a missing file or
     * a read error gives null, and an empty file gives an empty string.
     */
    @Nullable
    public static String readFile(File file) {
        FileReader fileReader;
        try {
            fileReader = new FileReader(file);

        } catch (FileNotFoundException e) {
            return null;
        }
        StringBuilder ret = new StringBuilder();
        try {
            int c;
            while ((c = fileReader.read()) != -1) {
                ret.append((char) c);
            }
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(fileReader);
        }
        return ret.toString();
    }


    public static boolean deletePath(String path) {
        // A null or empty path fails without touching the file system.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return deleteFileOrDir(new File(path));
    }

    /**
     * 删除文件或者目录
     */
    public static boolean deleteFileOrDir(@NonNull File fileOrDir) {
        boolean ret = false;
        // Plain files and nonexistent paths go through File.delete, which is false for a missing
        // path; directories are removed with their contents by commons-io deleteDirectory, whose
        // IOException becomes false.
        if (!fileOrDir.isDirectory()) {
            ret = fileOrDir.delete();
        } else {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(fileOrDir);
                ret = true;
            } catch (IOException e) {
                ret = false;
            }

        }
        return ret;
    }

    /**
     * Reads the base and patch files as text, applies the textual patch, and, when every hunk
     * applies, writes the first element of the result to the merged path.
     */
    public static boolean applyPatch(String baseFilePath, String patchFilePath, String mergedFilePath) {
        Logger.logInfo("baseFilePath:" + baseFilePath + ", patchFilePath" + patchFilePath + ", mergedFilePath:" + mergedFilePath);
        File base = new File(baseFilePath);
        if (!base.exists()) {
            Logger.logError("Base file not exists: " + baseFilePath);
            return false;
        }
        File patch = new File(patchFilePath);
        if (!patch.exists()) {
            Logger.logError("Patch file not exists: " + patchFilePath);
            return false;
        }
        File mergedFile = new File(mergedFilePath);
        File mergedFileDir = new File(mergedFile.getParent());
        if (!mergedFileDir.exists()) {
            if (!mergedFileDir.mkdirs()) {
                Logger.logError("创建目录失败： " + mergedFileDir.mkdirs());
                return false;
            }
        }
        if (!mergedFileDir.isDirectory()) {
            Logger.logError("创建目录失败： " + mergedFileDir.mkdirs());
            return false;
        }
        // An unreadable or empty input file is treated as empty text.
        String baseContent = readFile(base);
        if (TextUtils.isEmpty(baseContent)) {
            baseContent = "";
        }
        String patchContent = readFile(patch);
        if (TextUtils.isEmpty(patchContent)) {
            patchContent = "";
        }
        DiffMatchPatch diffMatchPatch = new DiffMatchPatch();
        LinkedList<DiffMatchPatch.Patch> diff = null;
        try {
            // patchFromText throws IllegalArgumentException on malformed patch text, which fails
            // the merge before anything is written.
            diff = new LinkedList<>(diffMatchPatch.patchFromText(patchContent));
        } catch (IllegalArgumentException e) {
            return false;
        }
        Object[] patchResult = diffMatchPatch.patchApply(diff, baseContent);
        if (AppUtils.isArrayEmpty(patchResult)) {
            return false;
        }
        // Element 1 holds each hunk's success flag: a hunk that did not apply fails the patch.
        for (boolean applied : (boolean[]) patchResult[1]) {
            if (!applied) {
                Logger.logError("Patch does not apply: " + patchFilePath);
                return false;
            }
        }

        FileWriter writer = null;
        try {
            // Element 0 of patchApply's result holds the patched text.
            String patchedString = (String) patchResult[0];
            // FileWriter replaces any existing merged file and encodes with the platform default
            // charset; the merged path may equal the base path, since both inputs were read fully
            // before this point.
            writer = new FileWriter(mergedFilePath);
            writer.write(patchedString);
            return true;
        } catch (IOException e) {
            Logger.logError(e.toString());
            return false;
        } finally {
            FileUtils.closeQuietly(writer);
        }
    }

    /**
     * 把文件夹里的资源复制到指定目录
     */
    public static boolean copyDirectory(String fromDir, String toDir, boolean overwrite) {
        return copyDirectoryTo(new File(fromDir), new File(toDir), overwrite);
    }

    /**
     * 把文件夹的资源复制到指定目录
     */
    public static boolean copyDirectoryTo(File fromDir, File toDir, boolean overwrite) {
        // A missing source fails, while the target root need not exist.
        if (!fromDir.exists()) {
            return false;
        }
        // Only regular files are listed, so empty directories under fromDir are not recreated at
        // the target.
        List<File> children = listFilesRecursively(fromDir);
        for (File child : children) {
            String fromPath = child.getAbsolutePath();
            // The target path swaps the source root for the target root: with fromDir /a/src and
            // toDir /b, file /a/src/x/y.txt maps to /b/x/y.txt.
            String toPath = fromPath.replace(fromDir.getAbsolutePath(), toDir.getAbsolutePath());
            File toFile = new File(toPath);
            // Without overwrite, only files missing at the target are copied.
            if (overwrite || !toFile.exists()) {
                // With overwrite set, an existing target is deleted first, and a failed delete
                // stops the copy with false.
                if (toFile.exists() && !toFile.delete()) {
                    Logger.logError("目标文件已经存在且删除失败：" + toPath);
                    return false;
                }
                try {
                    // commons-io copyFile creates the target's parent directories as needed, so
                    // nested paths need no separate mkdir.
                    org.apache.commons.io.FileUtils.copyFile(child, toFile);

                } catch (IOException e) {
                    Logger.logError("复制文件失败：" + fromPath + " " + toPath);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 获取指定目录下所有文件列表
     */
    @NonNull
    public static List<File> listFilesRecursively(@NonNull File fileOrDir) {
        // Collects regular files depth first and leaves out directories; fileOrDir must be a
        // listable directory, since listFiles returns null otherwise and the loop would throw
        // NullPointerException.
        List<File> ret = new LinkedList<>();
        File[] children = fileOrDir.listFiles();
        for (File child : children) {
            if (child.isDirectory()) {
                ret.addAll(listFilesRecursively(child));
            } else if (child.isFile()) {
                ret.add(child);
            }
        }
        return ret;
    }
}
