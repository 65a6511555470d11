/* Stand-in for the page analytics SDK (com.stats.page), a service that cannot be reached here: see README. */
package com.stats.page;

import android.app.Activity;

/** Keeps the page on screen: the activity resumed last, until it pauses. */
public class PageTracker {
    public static String currentPage;

    public static void onPageResume(Activity activity) {
        currentPage = activity.getClass().getName();
    }

    public static void onPagePause(Activity activity) {
        if (activity.getClass().getName().equals(currentPage)) {
            currentPage = null;
        }
    }
}
