/*
 * Hosts a React Native screen by forwarding the activity's lifecycle, key, back, new-intent,
 * result and permission events to a ReactActivityDelegate. The delegate is created in a field
 * initializer through the overridable createDelegate, so it exists before any lifecycle call. In
 * onCreate the base setup runs first; then the delegate receives the intent's "type" extra and the
 * subclass's launch options, and only after that its own onCreate. Back presses go to React first,
 * and React can call invokeDefaultOnBackPressed to fall through to the platform behaviour.
 */
package com.rendaro.haojia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.rendaro.haojia.react.ReactActivityDelegate;

/**
 * React Native Activity 基类，由此类完成 React Native 实例的创建
 */
public abstract class BaseReactActivity extends BaseActivity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {

    /**
     * Built during construction, so an override of createDelegate runs before the subclass's own
     * fields are initialised and must not depend on them.
     */
    private final ReactActivityDelegate reactDelegate = createDelegate();

    protected BaseReactActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加模块参数、传值
        setupDelegate();
        // setupDelegate runs first, so the module type and launch options are already set when the
        // delegate's onCreate runs.
        reactDelegate.onCreate(savedInstanceState);
    }

    private void setupDelegate() {
        // 通过 type 区分是由哪个原生模块调用过来的
        reactDelegate.setModuleType(getModuleType());
        reactDelegate.setLaunchOptions(getLaunchOptions());
    }

    /**
     * @return 原生的moduleType
     */
    protected final String getModuleType() {
        // Null when the launching intent carries no "type" extra.
        return getIntent().getStringExtra("type");
    }

    /**
     * Left empty: the React content is set up through the delegate rather than in initContent.
     */
    @Override
    protected void initContent() {
    }

    /**
     * 获取 React Native 开始启动的参数
     *
     * @return {@link Bundle} with params for initial properties of
     * Javascript application or null if no properties is required
     */
    @Nullable
    protected abstract Bundle getLaunchOptions();

    @Override
    protected void onPause() {
        super.onPause();
        // The delegate pauses after BaseActivity's pause work, including dialog cleanup on finish.
        reactDelegate.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delegate resumes after BaseActivity's resume work, including the first/subsequent
        // hooks.
        reactDelegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // BaseActivity's destroy work, dismissing dialogs and deregistering, runs before the
        // delegate is destroyed.
        reactDelegate.onDestroy();
    }

    protected ReactActivityDelegate createDelegate() {
        return new ReactActivityDelegate(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the delegate; the AppCompat super implementation is not called here.
        reactDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The delegate is asked first; the platform handler runs only when the delegate returns
        // false.
        return reactDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    /**
     * 处理手机的物理 back 按钮，先交由 React 处理，未处理时执行默认的 back 流程
     */
    @Override
    public void onBackPressed() {
        if (!reactDelegate.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * 调用 {@link android.app.Activity#onBackPressed()} 方法
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the platform behaviour directly and bypasses the delegate, so React's fallback
        // cannot loop back into onBackPressed above.
        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // When the delegate handles the intent, the platform onNewIntent is skipped.
        if (!reactDelegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void requestPermissions(
            String[] permissions,
            int requestCode,
            PermissionListener listener) {
        // Permission requests and their results both pass through the delegate, which is handed
        // the listener here.
        reactDelegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        reactDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
