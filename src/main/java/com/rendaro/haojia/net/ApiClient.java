/*
 * Sends form-encoded POST requests through one shared OkHttp client and hands each result back on
 * the thread that created the ApiClient. Every request carries common parameters, including a
 * time-based token, followed by the caller's own. It also sends a session cookie read from
 * MyApplication and a cached User-Agent. Replies are parsed into HttpResponse by a Gson that turns
 * null strings into empty ones. An internal SessionResponseHandler always runs before the caller's
 * listeners, so it updates or clears the stored session and shows error toasts first.
 */
package com.rendaro.haojia.net;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.rendaro.common.util.AppInfo;
import com.rendaro.common.util.NativeHolder;
import com.rendaro.haojia.MyApplication;
import com.rendaro.haojia.config.ServerConfig;
import com.rendaro.haojia.model.HttpResponse;
import com.rendaro.haojia.thirdparty.AppUtils;
import com.rendaro.haojia.thirdparty.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    private static final String TAG = ApiClient.class.getName();

    /**
     * Static and created on the first post(), so all instances share one client and its cookie
     * jar.
     */
    private static OkHttpClient client;
    /**
     * Bound to the creating thread's looper, and deliver() posts through it, so listeners run on
     * that thread and not on OkHttp's worker.
     */
    private final Handler handler = new Handler(Looper.myLooper());

    /**
     * Response codes for which SessionResponseHandler shows no error toast.
     */
    private static final Set<String> ignoredCodes = new HashSet<>();

    /**
     * The time passed in is the same second count sent as the time parameter.
     */
    private static String generateToken(long time) {
        return NativeHolder.getToken(String.valueOf(time));
    }

    static {
        // code 为 -1 表示请求失败，失败时已弹过 Toast，不再重复弹出。
        ignoredCodes.add("-1");
    }

    /**
     * A null listener becomes a null list, so only the session handler is notified.
     */
    public void post(String url, Map<String, String> parameters, ResponseListener responseListener) {
        List<ResponseListener> responseListeners = null;
        if (responseListener != null) {
            responseListeners = new ArrayList<>();
            responseListeners.add(responseListener);
        }

        post(url, parameters, responseListeners);
    }

    /**
     * The passed list is emptied after its listeners are copied, so a caller reusing it will find
     * it empty.
     */
    public void post(@NonNull String url, Map<String, String> parameters, List<ResponseListener> responseListeners) {
        // Only paths beginning with / are resolved against ServerConfig. Anything else must
        // already be an absolute http or https URL, or the check below throws.
        if (url.startsWith("/")) {
            url = ServerConfig.buildUrl(url);
        }

        if (!url.startsWith("http")) {
            throw new RuntimeException("Invalid url : " + url);
        }

        final String requestUrl = url;

        if (client == null) {
            client = createClient();
        }

        final FormBody.Builder formBuilder = new FormBody.Builder();
        // Null parameters are treated as none, so only the common fields are sent.
        if (parameters == null) {
            parameters = new HashMap<>();
        }

        // The session handler goes first so that a new session is stored before caller listeners
        // run.
        final List<ResponseListener> callbacks = new ArrayList<>();
        callbacks.add(new SessionResponseHandler());
        if (responseListeners != null) {
            callbacks.addAll(responseListeners);
            responseListeners.clear();
        }

        // Common fields are added before the caller's. FormBody.Builder appends, so a duplicated
        // key is sent twice. Only keys are logged, not values.
        for (Map.Entry<String, String> entry : commonParams().entrySet()) {
            Logger.logWithTag(TAG, entry.getKey());
            formBuilder.add(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            Logger.logWithTag(TAG, entry.getKey());
            formBuilder.add(entry.getKey(), entry.getValue());
        }

        final FormBody requestBody = formBuilder.build();
        Request request = new Request.Builder()
                .header("User-Agent", buildUserAgent())
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // A network failure is reported as code -1 and not successful, which leads
                // deliver() to build a synthetic error response.
                deliver(requestUrl, -1, false, "", callbacks);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any non-2xx status also counts as a failure, and its HTTP code appears in the
                // toast.
                deliver(requestUrl, response.code(), response.isSuccessful(), response.body().string(), callbacks);
            }
        });
    }

    /**
     * Applies a 30-second limit to connect, read and write, plus the session cookie jar.
     */
    private OkHttpClient createClient() {
        return new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .cookieJar(createCookieJar())
                .build();
    }

    @NonNull
    private CookieJar createCookieJar() {
        return new CookieJar() {
            // Cookies from the server are discarded. The session is carried by the cookie built in
            // loadForRequest and by the form fields.
            @Override
            public void saveFromResponse(HttpUrl httpUrl, List<Cookie> cookies) {
                // Nothing to do
            }

            // Builds a fresh APPSESSID cookie for each request's host, so a session changed by
            // SessionResponseHandler applies to the next request.
            @Override
            public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                ArrayList<Cookie> cookies = new ArrayList<>(1);
                cookies.add(createSessionCookie(httpUrl.host()));
                return cookies;
            }
        };
    }

    private Cookie createSessionCookie(String host) {
        return new Cookie.Builder()
                .domain(host)
                .path("/")
                .name("APPSESSID")
                .value(MyApplication.getSession())
                .build();
    }

    /**
     * Runs on the handler's thread. Every listener gets the raw string and a non-null
     * HttpResponse, either parsed or synthetic.
     */
    private void deliver(final String url, final int code, final boolean success, final String body, final List<ResponseListener> callbacks) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String responseString;
                HttpResponse response;

                // parseResponse never returns null, so listeners can read the fields without
                // checks.
                if (success) {
                    responseString = body;
                    response = parseResponse(body);
                    Logger.logWithTag(TAG, url + "\n" + body);
                } else {
                    // The toast is shown here. The synthetic code "-1" is in ignoredCodes, so
                    // SessionResponseHandler will not show a second toast. The response is
                    // serialised, giving listeners a JSON string just as on success.
                    Toast.makeText(MyApplication.getAppContext(), "网络繁忙，请稍后重试。\n[" + code + "]", Toast.LENGTH_SHORT).show();
                    response = new HttpResponse();
                    response.result = false;
                    response.code = "-1";
                    response.error = "服务器出错了";
                    responseString = gson().toJson(response);
                }

                // Listeners are called in list order, and null entries are skipped.
                for (ResponseListener callback : callbacks) {
                    if (callback != null) {
                        callback.onResponse(responseString, response);
                    }
                }

                // Each callback list belongs to a single request, so it is emptied after delivery.
                callbacks.clear();
            }
        });
    }

    private Map<String, String> commonParams() {
        Map<String, String> params = new HashMap<>();

        // Unix time in whole seconds. For example, 1700000000999 ms becomes 1700000000.
        long time = Calendar.getInstance().getTimeInMillis() / 1000;

        params.put("appId", "android_buyer");
        params.put("time", String.valueOf(time));
        params.put("token", generateToken(time));
        params.put("sessionId", MyApplication.getSession());
        params.put("clientversion", MyApplication.getVersionKey());
        params.put("channel", AppInfo.getInstance().channel);
        params.put("deviceId", MyApplication.getToken());

        return params;
    }

    /**
     * A new Gson is built on each call. Its String adapter writes null or empty as "" and reads a
     * JSON null as "". A field missing from the JSON keeps the model's default.
     */
    public static Gson gson() {
        return new GsonBuilder()
                .registerTypeAdapter(String.class, new TypeAdapter() {
                    @Override
                    public void write(JsonWriter out, Object value) throws IOException {
                        writeString(out, (String) value);
                    }

                    @Override
                    public Object read(JsonReader in) throws IOException {
                        return readString(in);
                    }

                    public void writeString(JsonWriter out, String value) throws IOException {
                        if (TextUtils.isEmpty(value)) {
                            out.value("");
                        } else {
                            out.value(value);
                        }
                    }

                    public String readString(JsonReader in) throws IOException {
                        String value;

                        // The null token must be consumed, or the reader would stay on it and the
                        // next read would fail.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            value = "";
                        } else {
                            value = in.nextString();
                            if (TextUtils.isEmpty(value)) {
                                value = "";
                            }
                        }

                        return value;
                    }
                })
                .create();
    }

    /**
     * Returns null when the element does not match the type, and logs the syntax error.
     */
    @Nullable
    public static <T> T parseElement(JsonElement jsonElement, Type type) {
        T t = null;

        try {
            t = gson().fromJson(jsonElement, type);
        } catch (JsonSyntaxException e) {
            Logger.logWarning(TAG, "gsonParse JsonSyntaxException e " + e);
        }

        return t;
    }

    /**
     * Like parseElement but from text. A JsonSyntaxException gives null.
     */
    @Nullable
    public static <T> T parseString(String json, Type type) {
        T t = null;

        try {
            t = gson().fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Logger.logWarning(TAG, "gsonParse JsonSyntaxException e " + e);
        }

        return t;
    }

    /**
     * Never returns null. On unparseable text, the fallback has result false, a non-empty error
     * and an empty code, so SessionResponseHandler shows its error toast.
     */
    public static HttpResponse parseResponse(String json) {
        HttpResponse response = parseString(json, HttpResponse.class);
        if (response == null) {
            response = new HttpResponse();
            response.result = false;
            response.error = "服务器出错了（JsonSyntaxException）！";
            response.code = "";
        }

        return response;
    }

    /**
     * Built once, from the system user agent followed by the app's version name, then cached in
     * the static field below.
     */
    private static String buildUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            final String versionName = AppInfo.getInstance().versionName;
            userAgent = String.format("%s a-shop/%s", AppUtils.getUserAgent(MyApplication.getAppContext()), versionName);
        }

        return userAgent;
    }

    private static String userAgent = null;

    /**
     * Inner class. It copies the last response's result, error and code into its public fields,
     * and it keeps the stored session in step with the server.
     */
    private class SessionResponseHandler implements ResponseListener {

        private final String TAG = SessionResponseHandler.class.getName();
        public String error = "";
        public boolean result = false;
        public String code = "";

        private String sessionId = "";

        @Override
        public void onResponse(String rawBody, HttpResponse response) {
            sessionId = response.sessionId;

            result = response.result;
            error = response.error;
            code = response.code;

            // Only a successful response with a non-empty session that differs from the stored one
            // replaces it.
            if (result) {
                if (!TextUtils.isEmpty(sessionId) && !sessionId.equals(MyApplication.getSession())) {
                    MyApplication.setSessionId(sessionId);
                    Logger.logWithTag(TAG, "New SessionId received");
                }
            } else {
                Logger.logWarning(TAG, "httpResposeCode: " + code);
                Logger.logWarning(TAG, "httpResponseError: " + error);

                // Shows the server's error unless the code is in ignoredCodes (as for the "-1"
                // failure deliver() already toasted) or the error is empty.
                if (!ignoredCodes.contains(code) && !TextUtils.isEmpty(error)) {
                    Toast.makeText(MyApplication.getAppContext(), error, Toast.LENGTH_SHORT).show();
                }

                // The login-failed code, compared case-insensitively, clears the stored session
                // before MyApplication.isLoggedIn(true) is called.
                if (HttpResponse.CODE_LOGIN_FAILED.equalsIgnoreCase(code)) {
                    MyApplication.clearSession();
                    MyApplication.isLoggedIn(true);
                }
            }
        }

    }

}
