/*
 * Exercises FileUtils.unzip, copyDirectory and applyPatch on files under a JUnit TemporaryFolder.
 * write creates parent folders before writing UTF-8 text, and read reads it back, so each test
 * sets up trees and checks contents in one line. holdsOpen looks at the process's open descriptors
 * to tell whether unzip left open any file it wrote.
 */
package com.rendaro.haojia.thirdparty;

import com.rendaro.haojia.AppTestBase;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The file rules that the hot update rests on. */
public class FileUtilsTest extends AppTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Whether this process still has a file under the folder open. */
    private static boolean holdsOpen(File folder) throws IOException {
        // Made canonical so that a temp folder reached through a symlink still matches the
        // resolved targets of the descriptor links.
        java.nio.file.Path path = folder.getCanonicalFile().toPath();
        // On Linux each entry here is a symlink to a file this process has open, so this check
        // needs /proc.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).startsWith(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
                // another thread's file
            }
        }
        return false;
    }

    @Test
    public void unzipClosesEveryFileItWrites() throws Exception {
        File zip = tmp.newFile("bundle.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Each entry's content is its own name, so reading c.txt back shows the last entry was
            // fully written.
            for (String name : new String[]{"a.txt", "b.txt", "c.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
            }
        }
        File out = new File(tmp.getRoot(), "out");
        assertTrue(FileUtils.unzip(zip.getPath(), out.getPath()));
        // Checked right after unzip, before this test reads anything from the folder.
        assertFalse(holdsOpen(out));
        assertEquals("c.txt", read(new File(out, "c.txt")));
    }

    @Test
    public void aCopyWithoutOverwriteAddsOnlyTheMissingFiles() throws Exception {
        File from = tmp.newFolder("from");
        File to = tmp.newFolder("to");
        write(new File(from, "a.txt"), "new a");
        write(new File(from, "res/b.txt"), "new b");
        write(new File(to, "a.txt"), "old a");
        // With overwrite false, a.txt already in the target keeps its old text, while res/b.txt,
        // absent there, is copied along with its res folder.
        assertTrue(FileUtils.copyDirectory(from.getPath(), to.getPath(), false));
        assertEquals("old a", read(new File(to, "a.txt")));
        assertEquals("new b", read(new File(to, "res/b.txt")));
    }

    @Test
    public void aPatchWhoseHunksDoNotApplyFailsAndWritesNothing() throws Exception {
        DiffMatchPatch diff = new DiffMatchPatch();
        // The patch is made from an unrelated sentence, so none of its hunks find their context in
        // the base text below.
        String patch = diff.patchToText(diff.patchMake("The quick brown fox jumps over the lazy dog.",
                "The quick red fox jumps over the lazy cat."));
        File base = write(tmp.newFile("index.android.bundle"), "0123456789 abcdefghijklmnopqrstuvwxyz");
        File patchFile = write(tmp.newFile("patch.txt"), patch);
        File merged = new File(tmp.getRoot(), "merged/index.android.bundle");
        assertFalse(FileUtils.applyPatch(base.getPath(), patchFile.getPath(), merged.getPath()));
        // A failed patch leaves no output file at all, not even a partial one.
        assertFalse(merged.exists());
    }
}
