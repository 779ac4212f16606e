/*
 * Handles the answer to the switch request: a non-null body replaces SwitchConfigManager's whole
 * switch map, then the manager's static listener, if set, is told the config loaded.
 */
package com.ralranex.config;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwitchConfigCallback implements Callback<Map<String, Boolean>> {
    private SwitchConfigManager manager;

    public SwitchConfigCallback(SwitchConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResponse(Call<Map<String, Boolean>> call, Response<Map<String, Boolean>> response) {
        // An HTTP error also arrives here with a null body, so it keeps the old switches and
        // notifies no one.
        if (response.body() != null) {
            manager.switches = response.body();
            if (SwitchConfigManager.onConfigLoadedListener != null) {
                SwitchConfigManager.onConfigLoadedListener.onConfigLoaded();
            }
        }
    }

    @Override
    public void onFailure(Call<Map<String, Boolean>> call, Throwable t) {
        // The switches loaded before stay
    }
}
