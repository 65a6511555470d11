/*
 * Checks ServerConfig.buildUrl. A path beginning with a slash is appended to the host, while a
 * relative or empty path yields an empty string. Once the static host field is replaced by
 * reflection, both buildUrl and getBaseUrl return URLs built on the new host.
 */
package com.rendaro.haojia.config;

import com.rendaro.haojia.AppTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ServerConfigTest extends AppTestBase {

    @Test
    public void buildUrlJoinsTheHostAndAnAbsolutePath() throws Exception {
        assertEquals("https://wap.shop.example/buyerapi/a", ServerConfig.buildUrl("/buyerapi/a"));
        assertEquals("", ServerConfig.buildUrl("buyerapi/a"));
        assertEquals("", ServerConfig.buildUrl(""));
        // Overwriting the static field shows the host is read at call time rather than fixed
        // earlier.
        setStatic(ServerConfig.class, "host", "http://127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080/buyerapi/a", ServerConfig.buildUrl("/buyerapi/a"));
        assertEquals("http://127.0.0.1:8080", ServerConfig.getBaseUrl());
    }
}
