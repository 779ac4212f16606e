package com.ralranex.theme;

import static com.ralranex.theme.ThemeAppTest.activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start, not a test: opens the screen against the stand-in and prints what it shows
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        new ThemeAppTest().open("", "", true);
        System.out.println("status: " + activity.statusDescView.getText() + "\nbutton: " + activity.launchButton.getText()
                + "\npreview pages: " + activity.previewViews.size() + "\nrecommended: " + activity.recommendThemes.stream()
                .map(theme -> theme.name).collect(java.util.stream.Collectors.joining(", ")));
    }
}
