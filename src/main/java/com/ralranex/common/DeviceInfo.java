/*
 * Reads device and build details: the Android ID from secure settings, this package's version code
 * and name from the package manager, and the channel string from resources.
 */
package com.ralranex.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import theme.glacier.landscape.meizu.galaxy.nokia.honor.nex.findx.android.apple.iphone.ios.launcher.wallpaper.R;

public class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionCode(Context context) {
        return String.valueOf(packageInfo(context).versionCode);
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    /**
     * Any failure of this lookup of the app's own package, such as NameNotFoundException, is
     * rethrown unchecked, so the getters declare no exception and crash rather than return null.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
