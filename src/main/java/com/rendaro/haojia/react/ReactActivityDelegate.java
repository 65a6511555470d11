/*
 * The React host's activity delegate: it mounts the app's React root view with the module type
 * and launch options as initial properties, and passes the activity's lifecycle, result, intent,
 * back and permission events on to the shared ReactInstanceManager.
 */
package com.rendaro.haojia.react;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;

/**
 * The owning activity must forward its callbacks to these methods. The delegate owns the root
 * view. It does not keep the instance manager but looks it up from ReactHelper on every call, so
 * it always uses whatever host ReactHelper currently holds.
 */
public class ReactActivityDelegate {

    private final Activity activity;
    private ReactRootView reactRootView;
    private String moduleType;
    private Bundle launchOptions;
    private PermissionListener permissionListener;

    public ReactActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both setters must run before onCreate, which reads moduleType and launchOptions once into
     * the initial properties; a later call does not change a view already started.
     */
    public void setModuleType(String moduleType) {
        this.moduleType = moduleType;
    }

    public void setLaunchOptions(Bundle launchOptions) {
        this.launchOptions = launchOptions;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ReactHelper.getReactHost().getReactInstanceManager();
    }

    public void onCreate(Bundle savedInstanceState) {
        reactRootView = new ReactRootView(activity);
        // Starts the application registered under ReactPaths.appName. Its initial properties are
        // built from the module type and launch options set earlier, and either may still be null
        // here.
        reactRootView.startReactApplication(getReactInstanceManager(), ReactPaths.appName,
                ReactHelper.buildParams(moduleType, launchOptions));
        activity.setContentView(reactRootView);
    }

    public void onResume() {
        // The cast requires the hosting activity to implement DefaultHardwareBackBtnHandler; any
        // other activity throws ClassCastException on resume.
        getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    public void onPause() {
        getReactInstanceManager().onHostPause(activity);
    }

    public void onDestroy() {
        // The root view is unmounted before the host is destroyed. Resetting the field makes a
        // repeated onDestroy skip the unmount but still call onHostDestroy.
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        getReactInstanceManager().onHostDestroy(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Developer support is off, so no key opens the dev menu or reloads.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false leaves every key to the activity's own handling.
        return false;
    }

    public boolean onBackPressed() {
        // Until a React context exists, the back press is not forwarded, and false tells the
        // activity to handle it itself.
        if (getReactInstanceManager().getCurrentReactContext() != null) {
            getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        // The same rule as onBackPressed applies: with no current context, the intent is reported
        // as unhandled.
        if (getReactInstanceManager().getCurrentReactContext() != null) {
            getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Only one listener is held, so a second request made before the first result arrives
        // replaces it, and this delegate never calls the earlier one.
        permissionListener = listener;
        activity.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The listener is dropped only when it returns true; if it returns false, it is kept and
        // also gets the next permission result.
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
