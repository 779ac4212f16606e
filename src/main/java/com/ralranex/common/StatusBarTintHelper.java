/*
 * When the activity's window has the translucent-status flag, adds a plain view to the top of its
 * decor view, as tall as the platform's status bar, and keeps it in statusBarTintView; otherwise
 * that field stays null.
 */
package com.ralranex.common;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarTintHelper {
    public boolean statusBarTintEnabled;
    public boolean statusBarAvailable;
    public View statusBarTintView;

    public StatusBarTintHelper(Activity activity) {
        // 67108864 is FLAG_TRANSLUCENT_STATUS
        statusBarAvailable = (activity.getWindow().getAttributes().flags & 67108864) != 0;
        if (statusBarAvailable) {
            Resources resources = activity.getResources();
            statusBarTintView = new View(activity);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView, -1,
                    resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android")));
        }
    }
}
