/*
 * Web-based entry screen. It asks for storage permission, loads the debug server config if that is
 * granted, then fetches a session id for the stored session before showing an HJWebView fragment
 * with the intent's "url". A failed session request offers a retry or quits the app. The url is
 * kept in the saved state and written back into the intent on restore, so a recreated activity
 * loads the same page. When this activity finishes or is destroyed and no other registered
 * activity is left, the process is ended one second later.
 */
package com.rendaro.haojia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.helper.DialogHelper;
import com.rendaro.haojia.helper.VersionChecker;
import com.rendaro.haojia.model.HttpResponse;
import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.view.webview.HJWebView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

public class HJWebViewActivity extends BaseActivity {

    private HJWebView webView;
    private boolean exiting;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored state is copied into the intent because showWebView and onSaveInstanceState
        // read the url only from there.
        getIntent().putExtra("url", savedInstanceState.getString("url"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set before super.onCreate so that fragment_hjwebview exists before
        // showWebView replaces into it.
        setContentView(R.layout.activity_hjwebview);
        super.onCreate(savedInstanceState);

        new RxPermissions(this)
                .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            ServerConfig.loadDebugConfig();
                        }
                        // loadSession runs whether or not permission was granted; only the debug
                        // config depends on it.
                        loadSession();
                    }
                });
    }

    private void loadSession() {
        Map<String, String> params = new HashMap<>();
        params.put("APPSESSID", MyApplication.getSession());
        // request shows the loading dialog, and the listener dismisses it first on both success
        // and failure.
        request("/buyerapi/common/getSessionId", params, new ResponseListener() {
            @Override
            public void onResponse(String apiPath, HttpResponse response) {
                dismissDialogs();
                if (response.result) {
                    String sessionId = ApiClient.parseElement(response.data, String.class);
                    // The session id is stored and the clientId update attempted before the web
                    // page is shown.
                    MyApplication.setSessionId(sessionId);
                    updateClientId();
                    showWebView();
                } else {
                    // Any unsuccessful response leads to the retry dialog, which either calls
                    // loadSession again or exits the app.
                    showRetryDialog();
                }
            }
        });
    }

    private void showRetryDialog() {
        new DialogHelper().showConfirmDialog(this, "服务器发生异常", "重试", "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadSession();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MyApplication.exitApp();
            }
        });
    }

    private void showWebView() {
        Bundle bundle = new Bundle();
        bundle.putString("url", getIntent().getStringExtra("url"));
        webView = new HJWebView();
        webView.setArguments(bundle);
        // replace swaps out any fragment already in fragment_hjwebview, such as one restored by
        // the framework, for a fresh one. The session may arrive after the state was saved; a
        // recreated activity asks for it again, so losing this transaction from that state is fine.
        getFragmentManager().beginTransaction().replace(R.id.fragment_hjwebview, webView).commitAllowingStateLoss();
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume, but only when a session is stored.
        if (!TextUtils.isEmpty(MyApplication.getSession())) {
            new VersionChecker(this, true).check();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing triggers the exit check at pause; onDestroy tries again, and the exiting flag
        // turns that second call into a no-op.
        if (isFinishing()) {
            exitIfNeeded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        exitIfNeeded();
    }

    @Override
    public void onBackPressed() {
        // The web view takes back presses while it can navigate back; before it exists, or on its
        // first page, the activity's default back runs.
        if (null == webView || !webView.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("url", getIntent().getStringExtra("url"));
        super.onSaveInstanceState(outState);
    }

    private void exitIfNeeded() {
        if (!exiting) {
            exiting = true;
            // BaseActivity has already removed this activity in super.onPause or super.onDestroy,
            // so a count of 0 means no registered activity is left; because exiting is already
            // set, a nonzero count here means this instance never schedules an exit.
            if (MyApplication.getActivityCount() > 0) return;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count is checked again after the 1000 ms delay, so an activity opened
                    // during that second keeps the process alive.
                    if (MyApplication.getActivityCount() == 0) {
                        System.exit(0);
                    }
                }
            }, 1000);
        }
    }
}
