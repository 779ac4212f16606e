/*
 * Writes analytics events and page pause/resume notices as info lines in the Android log under the
 * tag EventTracker; nothing else is kept or sent.
 */
package com.ralranex.analytics;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    static final String TAG = "EventTracker";

    public static void track(String category, String action, String label) {
        Log.i(TAG, category + " " + action + " " + label);
    }

    public static void onPagePause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onPageResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
