package com.rendaro.common.util;

import com.rendaro.haojia.thirdparty.AppUtils;

/**
 * The request token that ApiClient sends with each time.
 */
public class NativeHolder {

    public static String getToken(String time) {
        return AppUtils.md5(time);
    }
}
