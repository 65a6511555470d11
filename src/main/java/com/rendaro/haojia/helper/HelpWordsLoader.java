/*
 * Receives the help-words response and parses it into HelpWords. On success it caches the raw
 * JSON, Base64-encoded, in preferences, then passes the result to the callback when one is set.
 */
package com.rendaro.haojia.helper;

import android.support.annotation.UiThread;

import com.rendaro.haojia.net.ApiClient;
import com.rendaro.haojia.net.ResponseListener;
import com.rendaro.haojia.model.HelpWords;
import com.rendaro.haojia.model.HttpResponse;
import com.rendaro.haojia.thirdparty.AppUtils;

@UiThread
public class HelpWordsLoader implements ResponseListener {
    private HelpWordsCallback callback;

    @UiThread
    public static void clearCachedWords() {
        // Writing an empty string rather than removing the key leaves the same value
        // PrefsHelper.get returns for a missing key.
        PrefsHelper.put("key_words_help", "");
    }

    private HelpWords parseWords(String json) {
        HttpResponse response = ApiClient.parseString(json, HttpResponse.class);
        HelpWords words = null;
        if (response != null) {
            words = ApiClient.parseElement(response.data, HelpWords.class);
        }
        // A failed parse yields an empty HelpWords and leaves the cache untouched, so the last
        // successful response stays stored; the callback still receives the empty object.
        if (words == null) {
            words = new HelpWords();
        } else {
            String encode = AppUtils.base64Encode(json);
            PrefsHelper.put("key_words_help", encode);
        }

        if (this.callback != null) {
            this.callback.onWordsLoaded(words);
        }

        return words;
    }

    @Override
    public void onResponse(String json, HttpResponse response) {
        parseWords(json);
    }

    public interface HelpWordsCallback {
        void onWordsLoaded(HelpWords words);
    }
}
