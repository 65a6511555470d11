/*
 * Generic screen that shows a React Native page inside a layout with a title bar, passing all
 * intent extras to React as launch options. onCreate sets the layout before the base classes run,
 * then fills the title bar from the "title" and "showLeftBtn" extras and registers a local
 * broadcast receiver, which is unregistered on pause when finishing and again on destroy. Camera
 * results with request code 100 are read from the shared HJReactModule's saved photo path, which
 * is cleared as it is read, and handled on a background task; other results go to the React
 * delegate.
 */
package com.rendaro.haojia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.react.HJReactModule;
import com.rendaro.haojia.react.ReactActivityDelegate;
import com.rendaro.haojia.react.ReactHelper;
import com.rendaro.haojia.thirdparty.Logger;

import java.io.File;

/**
 * 使用 React Native 的通用 Activity 类
 */
public class CommonReactActivity extends BaseReactActivity {

    private ActionReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before the base onCreate chain runs and before setupTitleBar
        // looks up its views.
        setContentView(R.layout.activity_myreact);
        super.onCreate(savedInstanceState);

        setupTitleBar();

        registerActionReceiver();
    }

    /**
     * 返回属性，这里是传递到 RN 的参数
     */
    @Override
    protected Bundle getLaunchOptions() {
        // Every extra, including title and showLeftBtn, reaches React; the result is null when the
        // intent has no extras.
        return getIntent().getExtras();
    }

    private void setupTitleBar() {
        final String title = getIntent().getStringExtra("title");
        // The back button shows unless the caller passes showLeftBtn=false; tapping it finishes
        // the activity.
        final boolean showLeftBtn = getIntent().getBooleanExtra("showLeftBtn", true);

        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
        ImageView btnLeft = (ImageView) findViewById(R.id.iv_title_bar_left);
        if (showLeftBtn) {
            btnLeft.setVisibility(View.VISIBLE);
        } else {
            btnLeft.setVisibility(View.GONE);
        }
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On finish, the module's progress dialog and the receiver are released at pause;
        // onDestroy unregisters the receiver again.
        if (isFinishing()) {
            getReactModule().dismissProgressDialog();
            unregisterActionReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();

        unregisterActionReceiver();
    }

    @Override
    protected ReactActivityDelegate createDelegate() {
        return new ReactActivityDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is handled here and never reaches the React delegate; all other codes
        // do.
        switch (requestCode) {
            case 100: // 拍照
                handlePhotoResult(resultCode);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void handlePhotoResult(int resultCode) {
        HJReactModule module = getReactModule();
        if (null == module) {
            Logger.logError("HJReactModule is null");
            return;
        }

        final String sourcePhotoPath = module.getTakedPhotoPath();
        // The path is cleared before it is checked, so each photo result is read only once, even
        // when the file is missing or the capture was cancelled.
        module.setTakedPhotoPath(null);
        // A null, empty or missing file ends here with an error log, whatever the result code.
        if (TextUtils.isEmpty(sourcePhotoPath) || !new File(sourcePhotoPath).exists()) {
            Logger.logError("SourcePhotoPath is not exists: " + sourcePhotoPath);
            return;
        }

        // Only RESULT_OK continues; a cancelled capture stops once the path has been cleared.
        if (resultCode == Activity.RESULT_OK) {
            // 拍完照之后对图片进行处理
            new AsyncTask<Void, Void, Boolean>() {
                String photoPath;

                @Override
                protected Boolean doInBackground(Void... params) {
                    return compressPhoto(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    onCompressDone(result);
                }

                protected Boolean compressPhoto(Void... args) {
                    return false;
                }

                protected void onCompressDone(Boolean result) {
                    super.onPostExecute(result);
                    // Runs on the main thread: a true result with a module still checks that
                    // photoPath exists, while a false result or a missing module logs an error.
                    if (result && module != null) {
                        if (!new File(photoPath).exists()) {
                            Logger.logError("Compressed image file is not exist: " + photoPath);
                        }
                    } else {
                        Logger.logError("Compress image faild or HJReactModule is null");
                    }
                }
            }.execute();
        }
    }

    private HJReactModule getReactModule() {
        // Looks the module up through the shared React package on each call; handlePhotoResult
        // checks the result for null before using it.
        return ReactHelper.getReactPackage().getModule();
    }

    @Override
    public void setContentView(View view) {
        // React root views are handed to ReactHelper to attach to this activity; any other view
        // replaces the content as usual.
        if (view instanceof ReactRootView) {
            ReactHelper.attachToActivity(this, view);
        } else {
            super.setContentView(view);
        }
    }

    private void registerActionReceiver() {
        // The receiver is created once and reused, so every registration uses the same instance
        // that unregisterActionReceiver removes.
        if (null == receiver) {
            receiver = new ActionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // sent by UpdateDialogFragment when a forced update is turned down
        filter.addAction("action_exit_app");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterActionReceiver() {
        // Called both from onPause on finish and from onDestroy, so it can run twice for one
        // registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "action_exit_app":
                            MyApplication.exitApp();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
