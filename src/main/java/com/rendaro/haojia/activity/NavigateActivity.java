/*
 * Splash screen that prepares the React Native bundle and then opens MainActivity. After the
 * cached help words are cleared, loadBundle chooses between unpacking the base bundle, applying a
 * downloaded update, or using the bundle file already on disk, and its callback records the
 * bundle-zip fingerprint. Then the overlay permission is requested if React developer support is
 * on, push is initialised, storage permission is requested, the debug config is loaded if storage
 * is granted, and after two seconds MainActivity starts and this screen finishes. Each step is
 * chained through callbacks, so their order is fixed.
 */
package com.rendaro.haojia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.rendaro.common.rnupdate.RnUpdateManager;
import com.rendaro.haojia.R;
import com.rendaro.haojia.callback.ResultCallback;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.DialogHelper;
import com.rendaro.haojia.helper.HelpWordsLoader;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.react.ReactHelper;
import com.rendaro.haojia.react.ReactPaths;
import com.rendaro.haojia.service.GetuiIntentService;
import com.rendaro.haojia.service.GetuiPushService;
import com.rendaro.haojia.thirdparty.FileUtils;
import com.rendaro.haojia.thirdparty.Logger;
import com.igexin.sdk.PushManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * 启动页
 */
public class NavigateActivity extends BaseActivity {

    private DialogHelper dialogHelper = new DialogHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigate);
        super.onCreate(savedInstanceState);
        // initBundle starts the callback chain; nothing else in onCreate leads to MainActivity.
        initBundle();
    }

    // 申请文件读写权限
    private void requestStoragePermission() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Push is initialised before the permission prompt, whatever the user answers.
        initPush();
        rxPermissions
                .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ServerConfig.loadDebugConfig();
                        }
                        // 延时 2 秒后进入主页面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Back during the delay has finished the splash: stay out.
                                if (!isFinishing()) {
                                    onSplashFinished();
                                }
                            }
                        }, 2000);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error is only logged, so the chain stops here and MainActivity is not
                        // opened.
                        Logger.logError(String.valueOf(throwable));
                    }
                });
    }

    private void onSplashFinished() {
        openMainActivity();
    }

    private void checkOverlayPermission() {
        // The prompt appears only when developer support is on, the API level is 23 or higher and
        // overlays are not allowed; otherwise the storage step follows directly.
        if (ReactHelper.getReactHost().getUseDeveloperSupport()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(this)) {

            // Only the positive action has a listener; it opens the overlay settings for this
            // package with request code 100.
            dialogHelper.showConfirmDialog(this, "调式模式需要以下权限：\n\n在其他应用的上层显示", "去授权", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 100);
                }
            }, null);
        } else {
            startPermissionFlow();
        }
    }

    private void startPermissionFlow() {
        // such as Manifest.permission.WRITE_EXTERNAL_STORAGE
        requestStoragePermission();
    }

    @Override
    protected void initContent() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings with code 100 runs the check again, so the dialog reappears
        // until the permission is granted; other codes are ignored and super is not called.
        if (requestCode == 100) {
            checkOverlayPermission();
        }
    }

    private void initBundle() {
        HelpWordsLoader.clearCachedWords();
        loadBundle(this, new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                onBundleLoaded();
            }
        });
    }

    // 根据记录的 bundle zip md5 决定是否重新准备基础 bundle
    private void loadBundle(Context context, ResultCallback<Boolean> callback) {

        String md5 = PrefsHelper.get("key_rn_bundle_zip_md5");
        // A missing stored fingerprint, or any value other than the one onBundleLoaded writes,
        // deletes the base directory and unpacks the base bundle again.
        if (TextUtils.isEmpty(md5) || !TextUtils.equals(md5, "8f4a219d14c4bd7973ef7dc756a3a544")) {
            // 只有在 base bundle zip 被更改的时候才会删除最新的base bundle
            FileUtils.deletePath(ReactPaths.getBaseDir());
            RnUpdateManager.getInstance().prepareBaseBundle(context, callback);
        } else {
            // 再次查看是否存在更新版本的RN基础包
            if (RnUpdateManager.getInstance().hasUpdatedBundle()) { // 表示存在最新版本的安装包
                useUpdatedBundle(callback);
            } else {
                if (new File(ReactPaths.bundleFile).exists()) {
                    // Reports success right away, so the rest of the chain runs inside onCreate.
                    callback.onResult(true);
                } else {
                    // bundle file does not exists, prepare base bundle.
                    RnUpdateManager.getInstance().prepareBaseBundle(context, callback);
                }
            }
        }
    }

    private void useUpdatedBundle(ResultCallback<Boolean> callback) {
        RnUpdateManager.getInstance().applyUpdate();
        // Reports true once applyUpdate returns.
        callback.onResult(true);
    }

    /**
     * The Boolean result is not looked at: the fingerprint is recorded and the flow continues even
     * when preparation reports false.
     */
    public void onBundleLoaded() {
        // 记录 base bundle zip 的md5值
        PrefsHelper.put("key_rn_bundle_zip_md5", "8f4a219d14c4bd7973ef7dc756a3a544");
        continueAfterBundle();
    }

    private void continueAfterBundle() {
        checkOverlayPermission();
    }

    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void initPush() {
        // 初始化推送服务
        PushManager.getInstance().initialize(this, GetuiPushService.class);
        // 注册接收消息类
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }
}
