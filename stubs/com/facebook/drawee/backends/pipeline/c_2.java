/* Stand-in for Fresco's image pipeline (React Native's image loader), under the name the code calls: see README. */
package com.facebook.drawee.backends.pipeline;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private static final ImagePipeline pipeline = new ImagePipeline();

    /** The image pipeline. */
    public static ImagePipeline c() {
        return pipeline;
    }

    public static class ImagePipeline {
        private final Map<String, byte[]> memoryCache = new HashMap<>();

        /** Clears the image caches. */
        public void c() {
            memoryCache.clear();
        }
    }
}
