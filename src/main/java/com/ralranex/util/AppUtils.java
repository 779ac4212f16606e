/*
 * Static helpers on a Context: start a package installer or a view of a URI, check installed
 * packages, list preview assets and read platform sizes. Started activities get
 * FLAG_ACTIVITY_NEW_TASK so any Context, not just an activity, can launch them.
 */
package com.ralranex.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public class AppUtils {
    public static void installApk(Context context, File file) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * NameNotFoundException means not installed; flags 0 requests no extra details.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String[] getPreviewImages(Context context) {
        try {
            // Names in the assets' preview folder; a failure to read it gives an empty array.
            return context.getAssets().list("preview");
        } catch (IOException e) {
            return new String[0];
        }
    }

    public static void openMarket(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 if the dimension is missing, and the size lookup then throws
        // Resources.NotFoundException.
        return resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean hasGooglePlay(Context context) {
        return isAppInstalled(context, "com.android.vending");
    }
}
