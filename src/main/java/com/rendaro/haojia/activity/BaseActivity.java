/*
 * Common base for the app's activities. It registers each instance with MyApplication on create
 * and unregisters it when finishing or destroyed, splits onResume into a first and later resumes,
 * and reports resumes and pauses to PageTracker. Subclasses supply initContent and send API posts
 * through request, which shows a loading dialog kept in dialogs; those dialogs close only through
 * dismissDialogs, called on finish and destroy or by a subclass once its response arrives. Each
 * resume also re-sends AppUtils's clientId to the server when a session exists and at least 30
 * minutes have passed.
 */
package com.rendaro.haojia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.rendaro.common.rnupdate.RnUpdateManager;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.helper.PrefsHelper;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.Logger;
import com.stats.page.PageTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True from onCreate until the first onResume, so onFirstResume runs once per instance and
     * every later resume goes to onSubsequentResume.
     */
    private boolean firstResume;

    // 需要主动取消的Dialogs
    protected final List<Dialog> dialogs = new ArrayList<>();

    protected abstract void initContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstResume = true;
        MyApplication.addActivity(this);
        // initContent is called after super.onCreate, once the platform and AppCompat setup is
        // done there; a recreated instance also resets firstResume and registers with
        // MyApplication again.
        super.onCreate(savedInstanceState);
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageResume(this);

        // Runs on every resume, before the first/later split; updateClientId itself limits the
        // request to once per 30 minutes.
        updateClientId();

        if (firstResume) {
            firstResume = false;
            onFirstResume();
        } else {
            onSubsequentResume();
        }

        // RnUpdateManager hears of the resume last, after the subclass hooks have run.
        RnUpdateManager.getInstance().onActivityResumed(this);
    }

    /**
     * 第一次调用 onResume 函数
     */
    @CallSuper
    protected void onFirstResume() {

    }

    /**
     * 非首次调用 onResume 函数
     */
    @CallSuper
    protected void onSubsequentResume() {

    }

    protected void hideTitleBar() {
        View view = findViewById(R.id.layout_titlebar_rootlayout);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void requestWithDialog(String apiPath, Map<String, String> params,
                                   ResponseListener responseListener, boolean showCancelable) {
        if (showCancelable && !isFinishing()) {
            // The dialog is only shown when asked for and the activity is not finishing, because a
            // dialog on a finishing activity can leak its window; adding it to dialogs lets
            // dismissDialogs close it later.
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme).create();
            dialogs.add(dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The content is set after show() because an AlertDialog installs its own content on
            // first show, which would replace this layout if it were set earlier.
            dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.dialog, null));
        }
        // A null listener becomes an empty list rather than null. The request is posted whether or
        // not a dialog was shown, and nothing here dismisses the dialog when the response comes
        // back.
        List<ResponseListener> list = new ArrayList<>();
        if (null != responseListener) {
            list.add(responseListener);
        }
        new ApiClient().post(apiPath, params, list);
    }

    /**
     * Always shows the loading dialog. Callers close it themselves, as HJWebViewActivity does in
     * its listener; otherwise it stays until finish or destroy.
     */
    protected void request(String apiPath, Map<String, String> params, ResponseListener responseListener) {
        requestWithDialog(apiPath, params, responseListener, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPagePause(this);

        // When finishing, dialogs and the MyApplication registration are cleared at pause instead
        // of waiting for onDestroy; onDestroy repeats both steps for the same instance.
        if (isFinishing()) {
            dismissDialogs();
            MyApplication.removeActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialogs();
        MyApplication.removeActivity(this);
    }

    /**
     * 销毁 Activity 的时候移除相应的 Dialog。
     */
    protected void dismissDialogs() {
        // The iterator's remove lets the list shrink during the loop; null entries are skipped and
        // stay in the list.
        final Iterator<Dialog> iterator = dialogs.iterator();
        while (iterator.hasNext()) {
            final Dialog dialog = iterator.next();
            if (null != dialog) {
                dialog.dismiss();
                iterator.remove();
            }
        }
    }

    // 向服务器更新 clientId，距上次更新至少间隔 30 分钟
    public void updateClientId() {
        // 未登录则不请求接口
        if (TextUtils.isEmpty(MyApplication.getSession())) {
            return;
        }
        String clientId = AppUtils.clientId();
        if (TextUtils.isEmpty(clientId)) {
            Logger.logError("clientId is invalid");
            return;
        }
        Logger.logDebug("clientId is " + clientId);

        // 获取间隔时间(分钟)
        final long updateInterval = 30;
        final long currentTime = System.currentTimeMillis();
        // Milliseconds since the stored timestamp; with no stored value the default of 0 gives a
        // huge gap, so the first call always sends.
        final long intervalTime = currentTime - PrefsHelper.getPrefs().getLong("key_update_clientId", 0);
        // 上次更新距离当前的时间超过 updateInterval 才需要再次更新
        if (intervalTime / 60 / 1000 >= updateInterval) {
            // The timestamp is saved before posting and post gets no listener, so a failed
            // request still holds off the next attempt for 30 minutes. Example: a gap of 1,799,999
            // ms divides down to 29 whole minutes and skips; 1,800,000 ms gives 30 and sends.
            PrefsHelper.putLong("key_update_clientId", currentTime);
            Map<String, String> params = new HashMap<>();
            params.put("clientId", clientId);
            new ApiClient().post("/buyerapi/user/updateClientId", params, (List<ResponseListener>) null);
        }
    }
}
