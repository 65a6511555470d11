package com.rendaro.haojia;

import java.io.File;

/**
 * The app under test. ReactPaths and RnPaths keep the files folder in static fields when they are
 * first loaded, while Robolectric gives each test a new data folder: one files folder for the
 * whole run keeps them valid (AppTestBase empties it before each test).
 */
public class TestApp extends MyApplication {
    static final File FILES = new File(System.getProperty("java.io.tmpdir"), "haojia-test-files-" + ProcessHandle.current().pid());

    @Override
    public File getFilesDir() {
        FILES.mkdirs();
        return FILES;
    }
}
