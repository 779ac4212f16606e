/*
 * Converts dp to pixels by the system density, rounding: 3 dp at 1.5 gives 4.5, then 5.
 */
package com.ralranex.theme;

import android.content.res.Resources;

public class DensityUtil {
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
