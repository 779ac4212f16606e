/*
 * Stores the application as a static Context in onCreate for helpers such as ApiClient and
 * PreferenceHelper; it is null until then.
 */
package com.ralranex.app;

import android.app.Application;
import android.content.Context;

public class AppContext extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
