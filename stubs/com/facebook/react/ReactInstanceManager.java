/* Stand-in for React Native (com.facebook.react), whose runtime runs JavaScript on native libraries that load on no JVM: see README. */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the React context from the bundle file and the packages' native modules, and keeps the
 * activity that hosts it. With no JavaScript engine the bundle is read but not run.
 */
public class ReactInstanceManager {
    private final Context applicationContext;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private ReactApplicationContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String jsBundleFile) {
        this.applicationContext = applicationContext;
        this.packages = packages;
        this.jsBundleFile = jsBundleFile;
    }

    public boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public void createReactContextInBackground() {
        hasStartedCreatingInitialContext = true;
        recreateReactContextInBackground();
    }

    /**
     * Runs at once on the calling thread, not in the background as React Native does, so a missing
     * bundle throws straight to the caller.
     */
    public void recreateReactContextInBackground() {
        if (jsBundleFile == null || !new File(jsBundleFile).isFile()) {
            throw new RuntimeException("Unable to load script. Make sure the bundle exists: " + jsBundleFile);
        }
        Activity activity = currentReactContext == null ? null : currentReactContext.getCurrentActivity();
        ReactApplicationContext context = new ReactApplicationContext(applicationContext);
        for (ReactPackage reactPackage : packages) {
            context.addNativeModules(reactPackage.createNativeModules(context));
        }
        context.setCurrentActivity(activity);
        currentReactContext = context;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return currentReactContext;
    }

    void attachRootView(ReactRootView rootView) {
        mAttachedRootViews.add(rootView);
        if (!hasStartedCreatingInitialContext) {
            createReactContextInBackground();
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backBtnHandler = handler;
        if (currentReactContext != null) {
            currentReactContext.setCurrentActivity(activity);
        }
    }

    public void onHostPause(Activity activity) {
        backBtnHandler = null;
    }

    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.setCurrentActivity(null);
        }
    }

    /**
     * Empty here, so results never reach native modules as they do in React Native.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Empty here too, so the new intent is not passed on to native modules.
     */
    public void onNewIntent(Intent intent) {
    }

    /** No JavaScript takes the back press here, so it goes to the default handler. */
    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }
}
