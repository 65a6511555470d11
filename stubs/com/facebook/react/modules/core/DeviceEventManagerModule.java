/* Stand-in for React Native (com.facebook.react), whose runtime runs JavaScript on native libraries that load on no JVM: see README. */
package com.facebook.react.modules.core;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }

    /** With no JavaScript to hear them, emitted events are kept where a caller can read them. */
    public static class RecordingEventEmitter implements RCTDeviceEventEmitter {
        public final List<Object[]> events = new ArrayList<>();

        @Override
        public void emit(String eventName, Object data) {
            events.add(new Object[]{eventName, data});
        }
    }
}
