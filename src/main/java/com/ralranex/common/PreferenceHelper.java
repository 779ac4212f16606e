/*
 * Sets a boolean flag to true in the default shared preferences, saved asynchronously by apply();
 * AppContext.context must already be set.
 */
package com.ralranex.common;

import android.preference.PreferenceManager;

import com.ralranex.app.AppContext;

public class PreferenceHelper {
    public static void setFlag(String key) {
        PreferenceManager.getDefaultSharedPreferences(AppContext.context).edit().putBoolean(key, true).apply();
    }
}
