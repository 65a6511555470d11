/*
 * Checks HelpWordsLoader's cache. A response with result true is stored Base64-encoded under
 * key_words_help, and a later failed response leaves that value in place. Creating
 * NavigateActivity empties the preference.
 */
package com.rendaro.haojia.helper;

import android.util.Base64;

import com.rendaro.haojia.AppTestBase;
import com.rendaro.haojia.activity.NavigateActivity;
import com.rendaro.haojia.net.ApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HelpWordsLoaderTest extends AppTestBase {

    @Test
    public void cachesTheResponseUntilTheSplashClearsIt() {
        String json = "{\"result\":true,\"data\":{\"words\":[\"包邮\"]}}";
        // onResponse gets both the raw text and its parsed form; the raw text is what gets stored.
        new HelpWordsLoader().onResponse(json, ApiClient.parseResponse(json));
        assertEquals(json, new String(Base64.decode(PrefsHelper.get("key_words_help"), Base64.DEFAULT)));

        new HelpWordsLoader().onResponse("{\"result\":false}", ApiClient.parseResponse("{\"result\":false}"));
        assertEquals(json, new String(Base64.decode(PrefsHelper.get("key_words_help"), Base64.DEFAULT)));

        // create alone is enough for the splash to clear the cached words.
        Robolectric.buildActivity(NavigateActivity.class).create();
        assertEquals("", PrefsHelper.get("key_words_help"));
    }
}
