/* Stand-in for React Native (com.facebook.react), whose runtime runs JavaScript on native libraries that load on no JVM: see README. */
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Makes one ReactInstanceManager from getPackages() and getJSBundleFile(). */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages(), getJSBundleFile());
        }
        return reactInstanceManager;
    }

    public abstract boolean getUseDeveloperSupport();

    protected String getJSBundleFile() {
        return null;
    }

    protected abstract List<ReactPackage> getPackages();
}
