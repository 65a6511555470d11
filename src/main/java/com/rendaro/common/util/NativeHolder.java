package com.rendaro.common.util;

import com.rendaro.haojia.thirdparty.AppUtils2;

/**
 * The request token that ApiClient sends with each time.
 */
public class NativeHolder {

    public static String getToken(String time) {
        return AppUtils2.md5(time);
    }
}
