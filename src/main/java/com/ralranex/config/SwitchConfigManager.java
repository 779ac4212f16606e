/*
 * Keeps named on/off switches in one shared instance; SwitchConfigCallback swaps in a new map
 * after each successful load and calls the single static listener.
 */
package com.ralranex.config;

import java.util.HashMap;
import java.util.Map;

public class SwitchConfigManager {
    private static final SwitchConfigManager instance = new SwitchConfigManager();
    static OnConfigLoadedListener onConfigLoadedListener;
    Map<String, Boolean> switches = new HashMap<>();

    public static SwitchConfigManager getInstance() {
        return instance;
    }

    public static void setOnConfigLoadedListener(OnConfigLoadedListener listener) {
        onConfigLoadedListener = listener;
    }

    public boolean isSwitchOn(String name) {
        // A missing name or a null value reads as off.
        return Boolean.TRUE.equals(switches.get(name));
    }

    public interface OnConfigLoadedListener {
        void onConfigLoaded();
    }
}
