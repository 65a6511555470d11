/*
 * Registers HJReactModule as the only native module, with no view managers, and keeps the created
 * module so that native code can reach it later.
 */
package com.rendaro.haojia.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 类名：HJReactPackage </p>
 * 描述： RN插件类
 */

public class HJReactPackage implements ReactPackage {
    private HJReactModule module;


    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // Replaced whenever React Native asks for modules again; getModule returns null before the
        // first call.
        module = new HJReactModule(reactContext);
        modules.add(module);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public HJReactModule getModule() {
        return module;
    }
}
