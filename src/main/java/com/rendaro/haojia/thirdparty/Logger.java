/*
 * Callers across the app log through these static methods by level, tag or exception, and their
 * message strings are still built before each call and then discarded.
 */
package com.rendaro.haojia.thirdparty;

// All logging calls are no-ops.
public class Logger {

    public static void logWithTag(String tag, String msg) {
    }

    public static void logInfo(String msg) {
    }

    public static void logDebug(String msg) {
    }

    public static void logError(String msg) {
    }

    public static void logWarning(String tag, String msg) {
    }

    public static void logException(String tag, Exception e) {
    }

}
