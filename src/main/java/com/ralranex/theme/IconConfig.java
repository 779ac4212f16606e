/*
 * Holds four drawable ids, phone, message, browser and camera, in a public static array callers
 * can change.
 */
package com.ralranex.theme;

import theme.glacier.landscape.meizu.galaxy.nokia.honor.nex.findx.android.apple.iphone.ios.launcher.wallpaper.R;

public class IconConfig {
    public static int[] icons = {R.drawable.icon_phone, R.drawable.icon_message, R.drawable.icon_browser,
            R.drawable.icon_camera};
}
