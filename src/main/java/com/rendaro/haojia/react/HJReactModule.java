/*
 * Native side of the React Native bridge, exported to JavaScript under the name android. Each JS
 * call enters through one of the rnInvokeNative* methods, is posted to the main looper, and is
 * then dispatched by its type string to session updates, a progress dialog, finishing the
 * activity, cache clearing and sizing, phone calls, sharing, payment or third-party login. Results
 * go back through the React Callback that came with the call. Between calls the module keeps the
 * progress dialog, the callback of a pending cache clear and the last camera photo path.
 */
package com.rendaro.haojia.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.callback.ResultCallback;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.helper.StorageHelper;
import com.rendaro.haojia.helper.ThirdLoginHelper;
import com.rendaro.haojia.model.ShareParams;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.CacheManager;
import com.rendaro.haojia.thirdparty.Logger;
import com.rendaro.haojia.thirdparty.PayHelper;
import com.rendaro.haojia.thirdparty.ShareHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：HJReactModule </p>
 * 描述：封装rn与原生的交互的类
 */

public class HJReactModule extends ReactContextBaseJavaModule {
    /**
     * Message code that mHandler recognises; for it, mHandler treats msg.obj as a React Callback
     * and invokes it with true.
     */
    private static final int WHAT_DELETE_CACHE_FINISH = 100;
    /**
     * Main-looper handler that directPay uses to queue the payment one step after the dispatch
     * that requested it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ReactApplicationContext mContext;
    /**
     * Callback of the latest cleanCache call, which ClearCacheTask answers through, so a second
     * cleanCache before the first one finishes replaces it.
     */
    private Callback mCallback;
    /**
     * File path chosen by takePhotoByCamera for the camera output, read back through
     * getTakedPhotoPath.
     */
    private String takedPhotoPath;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_DELETE_CACHE_FINISH) {
                com.facebook.react.bridge.Callback callback = (com.facebook.react.bridge.Callback) msg.obj;
                callback.invoke(true);
            }
        }
    };
    /**
     * Progress dialog driven by HUD calls; dismissProgressDialog resets it to null.
     */
    private AlertDialog mProgressDialog;


    public HJReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    public ReactApplicationContext getContext() {
        return mContext;
    }


    @Override
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    /**
     * JavaScript reaches this module as NativeModules.android.
     */
    @Override
    public String getName() {
        return "android";
    }

    /**
     * The bridge does not accept overloaded exported methods, so each JS argument type has its own
     * exported name, and all of them pass params on as an Object.
     */
    @ReactMethod
    public void rnInvokeNative(final String type, final String params, final Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithBoolean(final String type, final Boolean params, final Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithCallback(final String type, final Callback params, final Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithMap(final String type, final ReadableMap params, final Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    @ReactMethod
    public void rnInvokeNativeWithArray(final String type, final ReadableArray params, final Callback callback) {
        _rnInvokeNative(type, params, callback);
    }

    /**
     * Exported methods run on the bridge's native-modules thread, while dialogs, finishing the
     * activity and payment need the UI thread, so the work is posted to the main looper and runs
     * after this method returns.
     */
    private void _rnInvokeNative(final String type, final Object params, final Callback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                _rnInvokeNativeOnMainThread(type, params, callback);
            }
        });
    }

    @UiThread
    private void _rnInvokeNativeOnMainThread(String type, Object params, final Callback callback) {
        // type must be non-null, because switching on a null String throws NullPointerException.
        Logger.logInfo("type:" + type + "; params:" + params);

        int id = -1;
        // Maps the type to an id: for example, "share" becomes 7, which parses params into
        // ShareParams. An unknown type keeps -1 and falls to the default branch, so nothing runs
        // and the callback is never answered.
        switch (type) {
            case "updateSessionId":
                id = 0;
                break;
            case "updateClientId":
                id = 1;
                break;
            case "HUD":
                id = 2;
                break;
            case "finish":
                id = 3;
                break;
            case "cleanCache":
                id = 4;
                break;
            case "getCacheSize":
                id = 5;
                break;
            case "call":
                id = 6;
                break;
            case "share":
                id = 7;
                break;
            case "directPay":
                id = 8;
                break;
            case "thirdLogin":
                id = 9;
                break;
            default:
                break;
        }

        switch (id) {
            case 0:
                // params is the new session id. Once it is stored, the client id is sent again;
                // doHttpUpdateClientId skips the send when no session is stored.
                if (params != null) {
                    MyApplication.setSessionId(params.toString());
                    doHttpUpdateClientId(AppUtils.clientId());
                }
                break;
            case 1:
                doHttpUpdateClientId(AppUtils.clientId());
                break;
            case 2:
                if (params != null) {
                    // Only a value that AppUtils.isFlagTrue or isFlagFalse accepts shows or hides
                    // the dialog, and any other value is ignored.
                    if (AppUtils.isFlagTrue(params.toString())) {
                        showProgressDialog();
                    } else if (AppUtils.isFlagFalse(params.toString())) {
                        dismissProgressDialog();
                    }
                }
                break;
            case 3:
                finish();
                break;
            case 4:
                // Stored before the confirm dialog so that ClearCacheTask can answer later; if the
                // user never confirms, no answer is sent.
                mCallback = callback;
                deleteCache();
                break;
            case 5:
                // Answers at once with what CacheManager reports for the current activity. With no
                // activity or no callback there is no answer, and exceptions are only printed.
                if (getCurrentActivity() != null && callback != null) {
                    try {
                        callback.invoke(CacheManager.getCacheSize(getCurrentActivity()));
                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                }
                break;
            case 6:
                if (params != null) {
                    // String.valueOf turns whichever params object arrived into the text passed to
                    // AppUtils.callPhone.
                    String number = String.valueOf(params);
                    AppUtils.callPhone(getCurrentActivity(), number);
                }
                break;
            case 7:
                if (params != null) {
                    ShareParams shareParams = ApiClient.parseString(params.toString(), ShareParams.class);
                    share(shareParams);
                }
                break;
            case 8:
                if (params != null) {
                    directPay(String.valueOf(params), callback);
                }
                break;
            case 9:
                if (params != null) {
                    // A new ThirdLoginHelper is made for each call, and its LoginCallback forwards
                    // the result string to JS, printing any exception that invoke throws.
                    ThirdLoginHelper thirdLoginHelper = new ThirdLoginHelper();
                    thirdLoginHelper.setCallback(new ThirdLoginHelper.LoginCallback() {
                        @Override
                        public void onResult(String result) {
                            if (callback != null) {
                                try {
                                    callback.invoke(result);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    });
                    thirdLoginHelper.login(params.toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation in the current activity and runs ClearCacheTask off the main thread
     * only when the positive button is pressed. If there is no activity or it is finishing, no
     * dialog appears and the stored callback is never answered.
     */
    public void deleteCache() {
        final Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
            builder.setTitle("确定清除本地缓存?");
            builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    new ClearCacheTask().execute();
                }
            });

            builder.create().show();
        }
    }

    private void isLogin(Callback callback) {
        if (callback != null) {
            callback.invoke(MyApplication.isLoggedIn(false));
        }
    }

    /**
     * The existing dialog is reused only when its owner is the current activity; otherwise it is
     * dismissed and a new one is built. Nothing happens when there is no live activity.
     */
    private void showProgressDialog() {
        Activity activity = getCurrentActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        if (null == mProgressDialog) {
            showNewDialog(activity);
        } else {
            if (mProgressDialog.getOwnerActivity() != activity) {
                dismissProgressDialog();
                showNewDialog(activity);
            } else {
                mProgressDialog.show();
            }
        }
    }

    private void showNewDialog(@NonNull Activity activity) {
        mProgressDialog = new AlertDialog.Builder(activity, R.style.DialogTheme).create();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
        // Set after show(), because AlertDialog installs its own layout when it is first shown and
        // would otherwise replace R.layout.dialog.
        mProgressDialog.setContentView(R.layout.dialog);
    }

    public void dismissProgressDialog() {
        // Returns early when the dialog is already hidden, which leaves that hidden instance in
        // place for showProgressDialog to show again.
        if (null == mProgressDialog || !mProgressDialog.isShowing()) {
            return;
        }

        try {
            mProgressDialog.dismiss();
        } catch (IllegalArgumentException e1) {
            Logger.logError(e1.toString());
        } finally {
            mProgressDialog = null;
        }
    }

    private void finish() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private void finishActivityForResult() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent();
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * 校验用户登录状态，在登录失效后弹出登录框
     * 启动登录界面
     */
    private void checkLoginStatus() {
        checkLoginStatus(true);
    }

    /**
     * 校验用户登录状态
     *
     * @param showLogin {@code true} 如果用户没有登录，启动登录界面
     */
    private void checkLoginStatus(boolean showLogin) {
        MyApplication.isLoggedIn(showLogin);
    }

    private void login() {
        checkLoginStatus(true);
    }

    private void selectSingleImage() {
        Activity activity = getCurrentActivity();

        if (activity != null) {
        }
    }

    public String getTakedPhotoPath() {
        return takedPhotoPath;
    }

    public void setTakedPhotoPath(String takedPhotoPath) {
        this.takedPhotoPath = takedPhotoPath;
    }

    /**
     * Clears the saved path first, so if there is no activity getTakedPhotoPath returns null. The
     * file is named from the current time in milliseconds, and request code 100 marks the result.
     */
    private void takePhotoByCamera() {
        setTakedPhotoPath(null);

        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takedPhotoPath = StorageHelper.getPicturePath(System.currentTimeMillis() + "");
        Uri uri = Uri.fromFile(new File(takedPhotoPath));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Already on the main thread, this still posts once more, so PayHelper starts after the
     * current dispatch returns. JS gets PayHelper's Boolean, and gets nothing when there is no
     * activity.
     */
    private void directPay(final String payParams, final Callback callback) {
        Logger.logInfo(payParams);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    PayHelper helper = new PayHelper(activity);
                    helper.pay(payParams, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean aBoolean) {
                            if (callback != null) {
                                callback.invoke(aBoolean);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showSelectDialog(final String[] items, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes the chosen label and its index, for example ("B", 1) for items {"A",
                // "B"}.
                callback.invoke(items[which], which);
            }
        });
        builder.create().show();

    }

    private void share(ShareParams params) {
        if (params != null) {
            ShareHelper.shareWithParams(params);
        }
    }

    /**
     * Sends the client id only when a session is stored. The null listener means the response and
     * any failure are not handled here.
     */
    private void doHttpUpdateClientId(String clientId) {
        String sessionId = MyApplication.getSession();
        if (TextUtils.isEmpty(sessionId)) {
            return;//未登录
        }

        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        new ApiClient().post("/buyerapi/user/updateClientId", params, (ResponseListener) null);
    }

    /**
     * doInBackground clears the cache on a worker thread and reads the current activity at that
     * moment; onPostExecute runs on the main thread and answers mCallback with true.
     */
    private class ClearCacheTask extends AsyncTask<String, Object, Boolean> {
        @Override
        protected Boolean doInBackground(String... voids) {
            return clearCache(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onCacheCleared(result);
        }

        protected Boolean clearCache(String... args) {
            return CacheManager.clearCache(getCurrentActivity());
        }

        protected void onCacheCleared(Boolean result) {
            super.onPostExecute(result);
            mCallback.invoke(true);
        }
    }

}
