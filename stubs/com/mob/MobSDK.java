/* Stand-in for MobSDK (com.mob), the ShareSDK's base, a service that cannot be reached here: see README. */
package com.mob;

import android.content.Context;

public class MobSDK {
    public static void init(Context appContext, String appKey, String appSecret) {
        // nothing to set up: no Mob service is reached from here
    }
}
