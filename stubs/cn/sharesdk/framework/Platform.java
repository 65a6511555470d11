/* Stand-in for ShareSDK (cn.sharesdk), a sign-in and share service that cannot be reached here: see README. */
package cn.sharesdk.framework;

/**
 * A sign-in and share platform. Sign-in never succeeds here: the platform's app is missing, and
 * showUser reports that to the listener's onError.
 */
public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void removeAccount(boolean removeCookie) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, ACTION_USER_INFOR, clientNotExist());
        }
    }

    /** The error the SDK gives when the platform's app is not installed. */
    protected Throwable clientNotExist() {
        return new Throwable(getName() + " client is not installed");
    }

    /** What is shared to a platform. */
    public static class ShareParams {
        private String text;
        private String imageUrl;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
