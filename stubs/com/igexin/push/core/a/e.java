/* Stand-in for the push SDK (com.igexin), a push service that cannot be reached here: see README. */
package com.igexin.push.core.a;

/** Schedules reconnection of the push connection. */
public class e {
    private static final e instance = new e();
    public int reconnectRequests;
    public boolean lastImmediate;

    public static e a() {
        return instance;
    }

    /** Asks for a reconnection, at once when immediate. */
    public void e(boolean immediate) {
        reconnectRequests++;
        lastImmediate = immediate;
    }
}
