/*
 * A ProgressBar whose setRunning(true) shows the indeterminate animation and setRunning(false)
 * goes back to determinate progress.
 */
package com.ralranex.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CustomProgressBar extends ProgressBar {
    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRunning(boolean running) {
        setIndeterminate(running);
    }
}
