/* Stand-in for React Native (com.facebook.react), whose runtime runs JavaScript on native libraries that load on no JVM: see README. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {

    /** A WritableMap backed by a map. */
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, String> values = new HashMap<>();

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }

            @Override
            public String getString(String name) {
                return values.get(name);
            }

            @Override
            public String toString() {
                return values.toString();
            }
        };
    }
}
