/*
 * Checks CacheManager.formatSize with byte counts in each unit from KB to TB.
 */
package com.rendaro.haojia.thirdparty;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CacheManagerTest {

    @Test
    public void formatSizeUsesTheLargestWholeUnit() {
        // Under 1024 bytes the result is a bare "0KB". From 1024 bytes on it gives two decimals of
        // the largest unit reached, so 1536 / 1024 = 1.5 gives "1.50KB".
        assertEquals("0KB", CacheManager.formatSize(1023));
        assertEquals("1.50KB", CacheManager.formatSize(1536));
        assertEquals("1.50MB", CacheManager.formatSize(1.5 * 1024 * 1024));
        assertEquals("2.25GB", CacheManager.formatSize(2.25 * 1024 * 1024 * 1024));
        assertEquals("3.00TB", CacheManager.formatSize(3.0 * 1024 * 1024 * 1024 * 1024));
    }
}
