/*
 * Exercises the activities that host a React root view: MainActivity, CommonReactActivity and
 * LoginActivity. Before each test, a stub file is written at ReactPaths.bundleFile so the screens
 * find a bundle to load. launchOptions reads the root view placed first in the rn_contaner layout,
 * checks it runs ReactPaths.appName, and returns its launch properties. This is how the tests see
 * what each screen hands to React. The cases cover push jumps, the version check with a session,
 * the title bar, camera results and the back key.
 */
package com.rendaro.haojia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.data.NextIntent;
import com.rendaro.haojia.react.HJReactModule;
import com.rendaro.haojia.react.ReactHelper;
import com.rendaro.haojia.react.ReactPaths;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReactScreensTest extends AppTestBase {

    @Before
    public void installBundle() throws Exception {
        // The text is a bare script comment, so the file exists without real bundle code in it.
        FileUtils.writeStringToFile(new File(ReactPaths.bundleFile), "// bundle", StandardCharsets.UTF_8);
    }

    /**
     * The activity's layout must contain rn_contaner with a ReactRootView as its first child, or
     * the cast fails.
     */
    private static Bundle launchOptions(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.rn_contaner);
        ReactRootView root = (ReactRootView) container.getChildAt(0);
        assertEquals(ReactPaths.appName, root.getJSModuleName());
        return root.getAppProperties();
    }

    @Test
    public void mainTakesThePushJumpOnceAndSendsLaterOnesAsEvents() throws Exception {
        // The launch carries a web NextIntent; MainActivity must copy its type and value into the
        // pushJumpType and pushJumpValue options and remove the nextIntent extra from its intent.
        Intent intent = new Intent(app, MainActivity.class).putExtra("from", 100)
                .putExtra("nextIntent", new NextIntent("web", "http://127.0.0.1/a"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // The main screen hides the native title bar entirely.
        assertEquals(View.GONE, main.findViewById(R.id.layout_titlebar_rootlayout).getVisibility());
        Bundle options = launchOptions(main);
        assertEquals("web", options.getString("pushJumpType"));
        assertEquals("http://127.0.0.1/a", options.getString("pushJumpValue"));
        assertFalse(main.getIntent().hasExtra("nextIntent"));

        // A later push arrives through onNewIntent. Instead of new launch options, the module's
        // context must emit a newPushMessage event whose map carries the new value.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("nextIntent", new NextIntent("web", "http://127.0.0.1/b")));
        DeviceEventManagerModule.RecordingEventEmitter emitter = (DeviceEventManagerModule.RecordingEventEmitter)
                ReactHelper.getReactPackage().getModule().getContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        // Each recorded event is an array of event name and payload; the last one belongs to the
        // intent just delivered.
        Object[] event = emitter.events.get(emitter.events.size() - 1);
        assertEquals("newPushMessage", event[0]);
        assertEquals("http://127.0.0.1/b", ((ReadableMap) event[1]).getString("pushJumpValue"));
    }

    @Test
    public void aResumeWithASessionChecksTheVersion() throws Exception {
        // The fake server is started with two version strings, and a session is logged in before
        // MainActivity resumes.
        startServer("1.4.0", "1.0.0");
        ServerConfig.loadDebugConfig();
        logIn("s");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polled, not asserted directly, because the version check makes a network round trip
        // before the dialog fragment appears.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("updateDialog") != null);
    }

    @Test
    public void commonScreenShowsTheTitleHandsExtrasToReactAndItsBackButtonFinishes() throws Exception {
        // Title, type and orderId extras; the title goes to the title bar, and the other two reach
        // React as launch options.
        Intent intent = new Intent(app, CommonReactActivity.class).putExtra("title", "订单").putExtra("type", "order")
                .putExtra("orderId", "42");
        CommonReactActivity screen = Robolectric.buildActivity(CommonReactActivity.class, intent).setup().get();
        assertEquals("订单", ((TextView) screen.findViewById(R.id.tv_title_bar_title)).getText().toString());
        Bundle options = launchOptions(screen);
        assertEquals("42", options.getString("orderId"));
        assertEquals("order", options.getString("type"));
        // The screen also adds a deviceId option filled from MyApplication.getToken().
        assertEquals(MyApplication.getToken(), options.getString("deviceId"));
        View back = screen.findViewById(R.id.iv_title_bar_left);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(screen.isFinishing());

        // showLeftBtn false hides the back arrow, which is otherwise visible.
        Intent noBack = new Intent(app, CommonReactActivity.class).putExtra("showLeftBtn", false);
        CommonReactActivity other = Robolectric.buildActivity(CommonReactActivity.class, noBack).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.iv_title_bar_left).getVisibility());

        // LoginActivity hides the whole title bar, like MainActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.layout_titlebar_rootlayout).getVisibility());
    }

    @Test
    public void aCameraResultReadsAndClearsThePhotoPath() throws Exception {
        CommonReactActivity screen = Robolectric.buildActivity(CommonReactActivity.class).setup().get();
        HJReactModule module = ReactHelper.getReactPackage().getModule();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileUtils.writeStringToFile(photo, "jpg", StandardCharsets.UTF_8);
        // The module holds the camera's output path between the capture request and its result.
        module.setTakedPhotoPath(photo.getPath());
        // Request code 100 with RESULT_OK and no data intent; the screen must still read the path
        // held by the module and then clear it.
        screen.onActivityResult(100, Activity.RESULT_OK, null);
        assertNull(module.getTakedPhotoPath());
    }

    @Test
    public void theBackKeyGoesToReactFirstThenTheDefaultBack() throws Exception {
        CommonReactActivity screen = Robolectric.buildActivity(CommonReactActivity.class).setup().get();
        // A live React context must exist so the back press is first offered to React; in this
        // setup, the press still ends with the screen finishing.
        assertTrue(ReactHelper.getReactHost().getReactInstanceManager().getCurrentReactContext() != null);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
