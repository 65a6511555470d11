/*
 * Checks ReactHelper against a CommonReactActivity built by Robolectric. Events sent through
 * ReactHelper reach the React context's device event emitter only once the package has a module.
 * recreateReactContext builds a new context and module, and the same root view stays attached but
 * emptied. Each test writes a one-line bundle to ReactPaths.bundleFile before building the
 * activity. Recorded events are read from the emitter's events list, where each entry holds the
 * event name at index 0 and the params at index 1.
 */
package com.rendaro.haojia.react;

import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.R;
import com.rendaro.haojia.activity.CommonReactActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class ReactHelperTest extends AppTestBase {

    @Test
    public void eventsReachTheReactContextOnceAModuleExists() throws Exception {
        WritableMap params = Arguments.createMap();
        params.putString("orderId", "7");
        // No activity has been set up yet, so the package has no module, as the assertNull below
        // confirms when this first event is sent.
        ReactHelper.emitEvent("orderPaid", params);
        assertNull(ReactHelper.getReactPackage().getModule());

        FileUtils.writeStringToFile(new File(ReactPaths.bundleFile), "// bundle", StandardCharsets.UTF_8);
        Robolectric.buildActivity(CommonReactActivity.class).setup();
        ReactHelper.emitEvent("orderPaid", params);
        // Null params are accepted.
        ReactHelper.emitEvent("refresh", null);
        DeviceEventManagerModule.RecordingEventEmitter emitter = (DeviceEventManagerModule.RecordingEventEmitter)
                ReactHelper.getReactPackage().getModule().getContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        // Three events were sent but only two are recorded, both from after setup, so the one sent
        // before any module existed is neither kept nor replayed later.
        assertEquals(2, emitter.events.size());
        assertEquals("orderPaid", emitter.events.get(0)[0]);
        assertEquals(params, emitter.events.get(0)[1]);
        assertEquals("refresh", emitter.events.get(1)[0]);
    }

    @Test
    public void recreatingTheContextEmptiesTheRootViewsAndRebuildsTheModules() throws Exception {
        FileUtils.writeStringToFile(new File(ReactPaths.bundleFile), "// bundle", StandardCharsets.UTF_8);
        CommonReactActivity screen = Robolectric.buildActivity(CommonReactActivity.class).setup().get();
        ReactInstanceManager manager = ReactHelper.getReactHost().getReactInstanceManager();
        // The activity's React root view is the first child of its rn_contaner layout.
        ReactRootView root = (ReactRootView) ((android.view.ViewGroup) screen.findViewById(R.id.rn_contaner)).getChildAt(0);
        // A child view and an id are added so the checks after recreation can show that both were
        // cleared.
        root.addView(new View(screen));
        root.setId(42);
        ReactApplicationContext before = manager.getCurrentReactContext();
        HJReactModule moduleBefore = ReactHelper.getReactPackage().getModule();

        ReactHelper.recreateReactContext();
        // The manager still has exactly one attached root view after recreation, read through
        // AppTestBase's reflective getField.
        assertEquals(1, ((List<?>) getField(manager, "mAttachedRootViews")).size());
        assertEquals(0, root.getChildCount());
        assertEquals(View.NO_ID, root.getId());
        // A new context and a new module replace the old ones, and the new context is bound to the
        // same activity.
        assertNotSame(before, manager.getCurrentReactContext());
        assertNotSame(moduleBefore, ReactHelper.getReactPackage().getModule());
        assertEquals(screen, manager.getCurrentReactContext().getCurrentActivity());
    }
}
