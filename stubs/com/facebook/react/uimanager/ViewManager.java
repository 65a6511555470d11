/* Stand-in for React Native (com.facebook.react), whose runtime runs JavaScript on native libraries that load on no JVM: see README. */
package com.facebook.react.uimanager;

public abstract class ViewManager {
    public abstract String getName();
}
