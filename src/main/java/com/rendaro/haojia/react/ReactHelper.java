/*
 * Holds the app's React Native host and shared package in static fields created on first use, plus
 * helpers for screen launch parameters, moving the root view into an activity, recreating the JS
 * context, clearing Fresco's image cache and sending events to JavaScript. The host's package list
 * contains the same HJReactPackage from which emitEvent reads its module, and that link is what
 * lets native events reach the live JS context.
 */
package com.rendaro.haojia.react;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.Logger;
import com.psykar.cookiemanager.CookieManagerPackage;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class ReactHelper {
    @SuppressLint("StaticFieldLeak")
    private static ReactNativeHost reactHost;

    private static HJReactPackage reactPackage;


    /**
     * Created on the first call and then kept in a static field.
     */
    public static ReactNativeHost getReactHost() {
        if (reactHost == null) {
            reactHost = createReactHost();
        }
        return reactHost;
    }

    @NonNull
    private static ReactNativeHost createReactHost() {
        return new ReactNativeHost(MyApplication.getInstance()) {
            @Override
            public boolean getUseDeveloperSupport() {
                // With developer support off, the bundle always loads from ReactPaths.bundleFile
                // and never from a development server.
                return false;
            }

            @Override
            protected String getJSBundleFile() {
                return ReactPaths.bundleFile;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // Uses the shared package rather than a new one so that emitEvent can find the
                // module this host creates.
                return Arrays.<ReactPackage>asList(
                        new MainReactPackage(),
                        getReactPackage(),
                        new CookieManagerPackage()
                );
            }
        };
    }

    public static HJReactPackage getReactPackage() {
        if (reactPackage == null) {
            reactPackage = new HJReactPackage();
        }
        return reactPackage;
    }


    /**
     * Adds the session, version key, device token, phone model as BRAND_MODEL, base URL with a
     * trailing slash, screen type and user agent. Caller params are copied last, so a caller key
     * such as type overrides the default.
     */
    public static Bundle buildParams(@NonNull String url, @Nullable Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("sessionId", MyApplication.getSession());
        bundle.putString("clientversion", MyApplication.getVersionKey());
        bundle.putString("deviceId", MyApplication.getToken());
        bundle.putString("phoneModel", Build.BRAND + "_" + Build.MODEL);
        bundle.putString("gBaseUrl", ServerConfig.getBaseUrl() + "/");
        bundle.putString("type", url);
        bundle.putString("defaultUA", AppUtils.getUserAgent(MyApplication.getAppContext()));
        if (params != null && !params.isEmpty()) {
            bundle.putAll(params);
        }

        return bundle;
    }

    public static void attachToActivity(Activity activity, View mReactRootView) {
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.rn_contaner);
        attachView(container, mReactRootView);
    }

    public static void attachView(@NonNull ViewGroup container, @NonNull View view) {
        container.removeAllViews();

        // The view is detached from its previous parent because addView throws
        // IllegalStateException for a view that already has one.
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeViewInLayout(view);
        }

        container.addView(view);
    }


    /**
     * Reads ReactInstanceManager's private mAttachedRootViews by reflection, empties each root
     * view and resets its id to View.NO_ID. Throws NoSuchFieldException if the field is absent.
     */
    private static void clearRootViews(ReactInstanceManager instanceManager)
            throws NoSuchFieldException, IllegalAccessException {
        Field rootViewField = instanceManager.getClass().getDeclaredField("mAttachedRootViews");
        rootViewField.setAccessible(true);

        @SuppressWarnings("unchecked")
        List<ReactRootView> rootViews = (List<ReactRootView>) rootViewField.get(instanceManager);

        for (ReactRootView rootView : rootViews) {
            rootView.removeAllViews();
            rootView.setId(View.NO_ID);
        }

        rootViewField.set(instanceManager, rootViews);
    }

    /**
     * Reflection failures are only printed. If the manager has not started creating its first
     * context, nothing is recreated.
     */
    public static void recreateReactContext() throws Exception {
        ReactInstanceManager manager = getReactHost().getReactInstanceManager();

        try {
            clearRootViews(manager);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (manager.hasStartedCreatingInitialContext()) {
            manager.recreateReactContextInBackground();
        }
    }

    /**
     * Any exception from Fresco is swallowed.
     */
    public static void clearImageCache() {
        try {
            Fresco.getImagePipeline().clearCaches();
        } catch (Exception e) {

        }
    }

    /**
     * Returns with only a log when the module has not been created, its context is null, or
     * getJSModule throws; the event is then dropped and not queued.
     */
    public  static void emitEvent(@NonNull String eventType, @Nullable  WritableMap eventParams) {
        Logger.logInfo("rnType=" + eventType + " , rnValues=" + eventParams);
        HJReactModule reactNativeModel = ReactHelper.getReactPackage().getModule();

        if (reactNativeModel == null) {
            Logger.logError("ReactNativeModel is null");
            return;
        }

        ReactApplicationContext reactContext = reactNativeModel.getContext();

        if (reactContext == null) {
            Logger.logError("ReactApplicationContext is null");
            return;
        }

        DeviceEventManagerModule.RCTDeviceEventEmitter rnModule;
        try {
            rnModule = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
            if (rnModule == null) {
                return;
            }
        } catch (RuntimeException e) {
            Logger.logError(e.toString());
            return;
        }
        // A null eventParams becomes an empty map, so listeners always receive an object.
        rnModule.emit(eventType, (eventParams != null) ? eventParams : Arguments.createMap());
    }
}
