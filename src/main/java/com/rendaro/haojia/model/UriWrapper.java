/*
 * Wraps android.net.Uri so that callers get empty strings or lists for missing parts. Instances
 * come only from parse, because the constructor is private.
 */
package com.rendaro.haojia.model;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.rendaro.haojia.thirdparty.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名：UriWrapper
 */
public class UriWrapper extends BaseModel {
    private Uri uri;
    private UriWrapper(String uriString) {
        // A null or empty input becomes Uri.EMPTY instead of being parsed.
        if (TextUtils.isEmpty(uriString)) {
            uri = Uri.EMPTY;
        } else {
            uri = Uri.parse(uriString);
        }
    }

    public String getScheme() {
        return TextUtils.isEmpty(uri.getScheme()) ? "" : uri.getScheme();
    }

    public String getHost() {
        return TextUtils.isEmpty(uri.getHost()) ? "" : uri.getHost();
    }

    public
    @NonNull
    String getPath() {
        String path = uri.getPath();

        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }

        return AppUtils.nonNull(path);
    }

    public List<String> getPathSegments() {
        return uri.getPathSegments() == null ? new ArrayList<String>() : uri.getPathSegments();
    }

    public String getQueryParameter(String key) {
        // A key that is absent and a key whose value is empty both yield "".
        return TextUtils.isEmpty(uri.getQueryParameter(key)) ? "" : uri.getQueryParameter(key);
    }

    public static UriWrapper parse(String uriString) {
        return new UriWrapper(uriString);
    }
}
