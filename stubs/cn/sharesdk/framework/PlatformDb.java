/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/** The signed-in user's data of a platform. */
public class PlatformDb {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return values.get("userID");
    }

    public String getUserName() {
        return values.get("nickname");
    }

    public String getUserIcon() {
        return values.get("icon");
    }
}
