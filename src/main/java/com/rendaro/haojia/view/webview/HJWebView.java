/*
 * Hosts a WebView inside a fragment and wires it to the app. onCreateView builds the WebView in
 * code and adds it to the content frame. onViewCreated then configures it (user agent, JsBridge,
 * settings, the two Default clients) and loads the "url" argument or the saved one. Every load
 * goes through loadUrl, which first writes the session cookie when the host is the app server. The
 * two clients call back here for progress, the error view and file choosing, and a chosen file
 * returns through onActivityResult to the pending callback.
 */
package com.rendaro.haojia.view.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rendaro.common.util.AppInfo;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.R;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.fragment.BaseFragment;
import com.rendaro.haojia.model.UriWrapper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

import io.reactivex.functions.Consumer;

/**
 * @Description 自定义的WebView
 */

public class HJWebView extends BaseFragment {
    /**
     * Holds the WebView and, once it is created, the error view added above it.
     */
    private FrameLayout contentLayout;

    private ProgressBar progressBar;
    /**
     * Created in onCreateView rather than inflated, and destroyed in onDestroy, so it must not be
     * touched after that.
     */
    private WebView webView;
    private CookieManager cookieManager;

    /**
     * Inflated by showErrorView on the first setErrorViewVisible call, whether to show or to hide.
     */
    private View errorView;
    private boolean hasError; // 是否加载失败

    /**
     * Single-Uri callback answered by handleSingleFileResult and cleared after each answer.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback of the file chooser in progress. Only one is held; onFileChooser answers an older
     * one with null before replacing it.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * The "file:" URI the camera is told to write to. It is used when the result arrives with no
     * intent.
     */
    private String cameraPhotoPath;

    /**
     * Created once, on the first file chooser request, and reused afterwards.
     */
    private RxPermissions permissions;

    public HJWebView() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hjwebview, container, false);
        progressBar = (ProgressBar)view.findViewById(R.id.pb_loading);

        webView = new WebView(getActivity());
        contentLayout = (FrameLayout) view.findViewById(R.id.layout_webview_content);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webView, layoutParams);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cookieManager = CookieManager.getInstance();
        // Setup must come before the first load so the bridge, user agent and clients apply to the
        // first page.
        initWebView(getActivity());

        String url;
        // On recreation the URL saved by onSaveInstanceState is used, which is the starting
        // argument rather than the page last shown.
        if (savedInstanceState == null) {
            url = getArguments().getString("url");
        } else {
            url = savedInstanceState.getString("url");
        }
        // withCommonParam is false, so the first page gets no added query parameters.
        loadUrlWithParams(url, false, null);
    }


    public ProgressBar getProgressBar(){
        return progressBar;
    }

    /**
     * 自定义的初始化WebView
     * @param context 上下文
     */
    public void initWebView(Context context){
        WebSettings settings = webView.getSettings();
        setUserAgent(settings);
        JsBridge jsBridge = new JsBridge(this);
        // The bridge is registered before any page loads, so scripts see "client" from the first
        // page on.
        webView.addJavascriptInterface(jsBridge, JsBridge.NAME_EXPOSE_JS);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 默认，先从本地默认查，没有再从网络获取
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http sub-resources instead of
            // blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebChromeClient(new DefaultChromeClient(context, this));
        webView.setWebViewClient(new DefaultWebViewClient(context, this));
    }

    /**
     * 自定义相关UA
     */
    private void setUserAgent(WebSettings settings) {
        // Appends the app's tokens to the default user agent, for example "<default>
        // deviceId/<token> phoneModel/Brand_Model networkModel/MOBILE_LTE a-haojia/<versionName>".
        // With no active network, networkModel is empty. The value is computed once at setup, so
        // later network changes are not reflected.
        String deviceId = MyApplication.getToken();
        String phoneModel = Build.BRAND+"_"+Build.MODEL;
        String appVersion = AppInfo.getInstance().versionName;
        NetworkInfo info = ((ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String networkModel = info == null ? "" : info.getTypeName() + "_" + info.getSubtypeName();
        String userAgent = settings.getUserAgentString() + " deviceId/" + deviceId + " phoneModel/" + phoneModel + " networkModel/" + networkModel + " a-haojia/" + appVersion;
        settings.setUserAgentString(userAgent);
    }

    /**
     * 加载页面（附带通用参数）
     * @param url             页面地址
     * @param withCommonParam 是否添加通用参数，true时表示添加设备ID、型号参数
     * @param params          参数Map
     */
    public void loadUrlWithParams(String url, Boolean withCommonParam, Map<String, String> params){
        // A null or empty URL is ignored.
        if (TextUtils.isEmpty(url)){
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (withCommonParam){
            builder.appendQueryParameter("deviceId", MyApplication.getToken());
            builder.appendQueryParameter("phoneModel", Build.BRAND+"_"+Build.MODEL);
        }
        if(params != null){
            for(Map.Entry<String, String> entry : params.entrySet()){
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        String newUrl = builder.build().toString();
        loadUrl(newUrl);
    }

    /**
     * 有关返回键操作
     * @return 是否处理了返回键事件
     */
    public boolean goBack() {
        // Returns false when there is no usable history so the caller can close the screen;
        // JsBridge.goBack then finishes the activity.
        if (!webView.canGoBack()){
            return false;
        }
        WebBackForwardList webBackForwardList =  webView.copyBackForwardList();
        int index = webBackForwardList.getCurrentIndex();
        // The index check guards the lookup of the previous entry. A blank previous entry counts
        // as no history: for the history [about:blank, A] at index 1, item 0 is blank, so the
        // method returns false instead of going back to an empty page.
        if (index <= 0 || "about:blank".equals(webBackForwardList.getItemAtIndex(index -1).getUrl())){
            return false;
        }
        webView.goBack();
        return true;
    }

    /**
     * 加载网页（注册cookie）
     */
    public void loadUrl(String url) {
        // The cookie is written before loading so the first request already carries the session.
        syncCookie(url);
        webView.loadUrl(url);
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        // The WebView is torn down before the fragment's own destruction: the bridge is removed,
        // then its children, then destroy.
        releaseWebView();
        super.onDestroy();
    }

    /**
     * 释放资源
     */
    private void releaseWebView(){
        webView.removeJavascriptInterface(JsBridge.NAME_EXPOSE_JS);
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the original argument URL, not the current page, so recreation reloads the
        // starting page.
        outState.putString("url", getArguments().getString("url"));
        super.onSaveInstanceState(outState);
    }

    /**
     * 同步登录cookie
     */
    private void syncCookie(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Anything Patterns.WEB_URL does not match gets no cookie.
        Matcher matcher = Patterns.WEB_URL.matcher(url);
        if (!matcher.matches()) {
            return;
        }
        UriWrapper uriWrapper = UriWrapper.parse(url);
        // 登录cookie只给本应用服务器的页面
        if (!TextUtils.equals(uriWrapper.getHost(), Uri.parse(ServerConfig.getBaseUrl()).getHost())) {
            return;
        }
        // Produces "APPSESSID=<session>;Domain=<host>;Path=/", so the cookie applies to every path
        // on that host.
        cookieManager.setCookie(url, String.format("%s=%s;Domain=%s;Path=/", "APPSESSID", MyApplication.getSession(), uriWrapper.getHost()));
        // From API 21 flush persists the cookie; older versions need CookieSyncManager.sync for
        // the same effect.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 设置错误界面的可见性
     */
    protected void setErrorViewVisible(boolean visible){
        if (isNotAdded()){
            return;
        }
        // Called even when hiding, so the first onPageStarted already inflates the error view,
        // kept hidden.
        showErrorView();
        if (visible){
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 首次使用时创建错误页面并添加到界面上
     */
    private void showErrorView(){
        if (errorView == null){
            errorView = LayoutInflater.from(getActivity()).inflate(R.layout.view_error, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Added after the WebView in the same frame, so it draws above it.
            contentLayout.addView(errorView, layoutParams);
            Button btnReload = (Button) errorView.findViewById(R.id.btn_webview_error_reload);
            btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloading triggers onPageStarted in the client, which hides this view and
                    // shows the WebView again.
                    webView.reload();
                }
            });
        }
    }

    protected void setHasError(boolean hasError){
        this.hasError = hasError;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // WebView expects every chooser callback to be answered, so an unanswered older one is
        // released with null first.
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        String acceptType = "";
        if (acceptTypes != null && acceptTypes.length > 0) {
            acceptType = acceptTypes[0];
        }
        Activity activity = getActivity();
        if(activity == null) {
            return false;
        }
        if(null == permissions){
            permissions = new RxPermissions(activity);
        }
        final String finalAcceptType = acceptType;
        // The answer arrives asynchronously. If it is granted, the chooser opens; if it is denied,
        // a toast is shown and the callback is answered with null through handleFileResult.
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception{
                        if (granted) {
                            // Request code 1 sends the result to handleFileResult via
                            // onActivityResult.
                            openChooser(1, finalAcceptType);
                        } else {
                            Toast.makeText(MyApplication.getAppContext(), R.string.external_storage_unavailable, Toast.LENGTH_SHORT).show();
                            handleFileResult(Activity.RESULT_CANCELED, null);
                        }
                    }
                });
        return true;
    }

    private void openChooser(int requestCode, String acceptType) {
        if(isNotAdded()){
            return;
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureIntent.resolveActivity(MyApplication.getAppContext().getPackageManager()) != null) {
            File photoFile = null;
            // A failed temp file is swallowed here and then removes the camera option below.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // Overwritten on every chooser, so a result is matched with the most recent
                // capture file.
                cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                captureIntent.putExtra("PhotoPath", cameraPhotoPath);
                // The camera writes the full image to this file, which is why its result may come
                // back with no intent.
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                captureIntent = null;
            }
        }
        Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type falls back to images.
        if (TextUtils.isEmpty(acceptType)) {
            contentIntent.setType("image/*");
        } else {
            contentIntent.setType(acceptType);
        }
        Intent[] intentArray;
        if (captureIntent != null) {
            intentArray = new Intent[]{captureIntent};
        } else {
            intentArray = new Intent[0];
        }

        // The content picker is the main target and the capture intent, when kept, is offered as
        // an extra option in the same chooser.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        startActivityForResult(chooserIntent, requestCode);
    }


    /**
     * 在公共图片目录下创建拍照用的临时文件
     *
     * @return 图片文件
     * @throws IOException
     */
    private File createImageFile() throws IOException {

        // Create an image file name
        String timeString = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name starts with the "yyyyMMdd_HHmmss" timestamp and "_". createTempFile then adds
        // random digits and ".jpg" in the public Pictures directory, so two shots in the same
        // second do not collide.
        String imageFileName = timeString + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 1 goes to the multi-Uri callback, 2 to the single-Uri callback and 3 to
        // handleOtherResult; any other code is ignored.
        switch (requestCode) {
            case 1:
                handleFileResult(resultCode, intent);
                break;
            case 2:
                handleSingleFileResult(resultCode, intent);
                break;
            case 3:
                handleOtherResult(resultCode, intent);
                break;
        }
    }

    private void handleOtherResult(int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // 暂时没有需要处理的
    }

    /**
     * Cancelled or failed results give null. An OK result with no intent gives the camera file URI
     * when one was prepared, and an OK result with an intent gives its data URI. For example, a
     * camera shot returning OK with no intent yields [file:/…/<name>.jpg].
     */
    private void handleFileResult(int resultCode, @Nullable Intent data) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                if (cameraPhotoPath != null) {
                    results = new Uri[]{Uri.parse(cameraPhotoPath)};
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        filePathCallback.onReceiveValue(results);
        // Cleared after answering so each callback is answered only once.
        filePathCallback = null;
    }

    /**
     * Same rules as handleFileResult, but for the single-Uri callback.
     */
    private void handleSingleFileResult(int resultCode, @Nullable Intent data) {
        if (uploadMessage == null) {
            return;
        }
        Uri result = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                if (cameraPhotoPath != null) {
                    result = Uri.parse(cameraPhotoPath);
                }
            } else {
                String dataString = data.getDataString();
                if (dataString != null) {
                    result = Uri.parse(dataString);
                }
            }
        }
        uploadMessage.onReceiveValue(result);
        uploadMessage = null;
    }
}
