/*
 * Fills the layout with rows of four equal-width, 56 dp tall icons, taking the given drawable ids
 * in order and starting over when they run out.
 */
package com.ralranex.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AppIconView extends LinearLayout {
    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(int[] icons, int rows, String screenName) {
        for (int row = 0; row < rows; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int column = 0; column < 4; column++) {
                ImageView icon = new ImageView(getContext());
                // With 4 icons, row 1 column 2 takes index (1*4+2)%4 = 2; an empty array throws
                // ArithmeticException.
                icon.setImageResource(icons[(row * 4 + column) % icons.length]);
                line.addView(icon, new LayoutParams(0, DensityUtil.dpToPx(56), 1));
            }
            addView(line);
        }
    }
}
