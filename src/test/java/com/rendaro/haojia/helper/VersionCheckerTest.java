/*
 * Drives VersionChecker against the test server. When the app is older than the latest version but
 * not below the lowest, the check shows an updateDialog fragment on the given activity. Accepting
 * it queues an APK download, and only a completion broadcast with the matching
 * DownloadHelper.downloadId starts the installer. When the app is below the lowest version, the
 * check opens UpdateDialogActivity instead. That screen keeps its dialog through a rotation and
 * ignores back, and refusing the update finishes it and MainActivity.
 */
package com.rendaro.haojia.helper;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.MainActivity;
import com.rendaro.haojia.activity.MainProcessActivity;
import com.rendaro.haojia.activity.UpdateDialogActivity;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.react.ReactPaths;

import org.apache.commons.io.FileUtils;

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

public class VersionCheckerTest extends AppTestBase {

    /**
     * Waits for the fragment tagged updateDialog, then returns its dialog; the cast assumes the
     * fragment builds a framework AlertDialog.
     */
    private static AlertDialog updateDialog(android.app.Activity activity) throws InterruptedException {
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("updateDialog") != null);
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("updateDialog")).getDialog();
    }

    @Test
    public void anOlderVersionOffersTheUpdateAndDownloadsTheApk() throws Exception {
        startServer("1.4.0", "1.2.0");
        ServerConfig.loadDebugConfig();
        MainProcessActivity activity = Robolectric.buildActivity(MainProcessActivity.class).setup().get();
        new VersionChecker(activity, true).check();

        AlertDialog dialog = updateDialog(activity);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so the download request is queued before it is
        // inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The APK URL is the server base URL plus /apk/haojia- followed by the latest version, for
        // example haojia-1.4.0.apk here.
        assertEquals(Uri.parse(server.baseUrl() + "/apk/haojia-1.4.0.apk"),
                shadowOf(shadowOf(downloads).getRequest(DownloadHelper.downloadId)).getUri());

        Uri apk = shadowOf(shadowOf(downloads).getRequest(DownloadHelper.downloadId)).getDestination();
        shadowOf(app).clearNextStartedActivities();
        // A completion for a different download id must not start anything.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadHelper.downloadId + 1));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadHelper.downloadId));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent views the download's destination URI with the APK MIME type.
        assertEquals(apk, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aVersionBelowTheLowestForcesTheUpdateThroughItsOwnScreen() throws Exception {
        startServer("1.5.0", "1.4.0");
        ServerConfig.loadDebugConfig();
        // MainActivity needs a bundle file to set up its React view.
        FileUtils.writeStringToFile(new File(ReactPaths.bundleFile), "// bundle", StandardCharsets.UTF_8);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Earlier starts are cleared so the next started activity can only come from the checker.
        shadowOf(app).clearNextStartedActivities();
        // Built without an activity, the checker starts UpdateDialogActivity itself for the forced
        // case.
        new VersionChecker().check();

        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), intent.getComponent().getClassName());
        // The forced result leaves version_check_date set to "0" in the default preferences.
        assertEquals("0", PrefsHelper.getPrefs().getString("version_check_date", ""));
        ActivityController<UpdateDialogActivity> controller = Robolectric.buildActivity(UpdateDialogActivity.class, intent).setup();
        updateDialog(controller.get());
        // turning the device keeps the app and the dialog
        Configuration landscape = new Configuration(app.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity, so controller.get() afterwards returns the
        // new instance.
        controller.configurationChange(landscape);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        UpdateDialogActivity screen = controller.get();
        assertFalse(screen.isFinishing());
        // one check, one answer
        assertNull(shadowOf(app).getNextStartedActivity());

        AlertDialog dialog = updateDialog(screen);
        // Both key down and key up are sent because a dialog acts on back at key up; the forced
        // dialog must stay showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // turning it down ends the app
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(screen.isFinishing());
    }
}
