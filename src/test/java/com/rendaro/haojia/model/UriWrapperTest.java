/*
 * Checks that UriWrapper.parse returns empty values in place of missing ones. A null input gives
 * an empty scheme, host, path, segment list and query value. On a full URL, the path drops its
 * leading slash, an empty query value reads as empty, and an opaque tel: URI has an empty host.
 */
package com.rendaro.haojia.model;

import com.rendaro.haojia.AppTestBase;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UriWrapperTest extends AppTestBase {

    @Test
    public void missingPartsFallBackToEmpty() {
        UriWrapper empty = UriWrapper.parse(null);
        assertEquals("", empty.getScheme());
        assertEquals("", empty.getHost());
        assertEquals("", empty.getPath());
        assertTrue(empty.getPathSegments().isEmpty());
        assertEquals("", empty.getQueryParameter("id"));

        UriWrapper uri = UriWrapper.parse("https://127.0.0.1/goods/3?id=&from=push");
        // The raw path /goods/3 comes back as goods/3, while the segments are still split as goods
        // and 3.
        assertEquals("goods/3", uri.getPath());
        assertEquals(Arrays.asList("goods", "3"), uri.getPathSegments());
        // id= with no value reads the same as an absent parameter, so callers never see null.
        assertEquals("", uri.getQueryParameter("id"));
        assertEquals("push", uri.getQueryParameter("from"));
        assertEquals("", UriWrapper.parse("tel:10086").getHost());
    }
}
