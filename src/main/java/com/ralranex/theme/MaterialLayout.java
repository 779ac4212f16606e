/*
 * A FrameLayout with only the inflation constructor and no behaviour of its own.
 */
package com.ralranex.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialLayout extends FrameLayout {
    public MaterialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
