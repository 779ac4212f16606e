// Stand-in for the analytics SDK (its name kept): the service is outside, so it only logs.
package com.c.b;

import android.content.Context;
import android.util.Log;

public class g {
    public static void a(Context context) {
        Log.i("g", "page paused " + context.getClass().getSimpleName());
    }

    public static void b(Context context) {
        Log.i("g", "page resumed " + context.getClass().getSimpleName());
    }
}
