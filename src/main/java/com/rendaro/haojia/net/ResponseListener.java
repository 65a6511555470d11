/*
 * Gets both the raw body text and its parsed HttpResponse for one request.
 */
package com.rendaro.haojia.net;

import com.rendaro.haojia.model.HttpResponse;

public interface ResponseListener {

    void onResponse(String rawBody, HttpResponse response);

}
