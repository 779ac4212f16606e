/*
 * Ends the activity with finish(); the process itself keeps running.
 */
package com.ralranex.util;

import android.app.Activity;

public class ExitHelper {
    public static void exit(Activity activity) {
        activity.finish();
    }
}
