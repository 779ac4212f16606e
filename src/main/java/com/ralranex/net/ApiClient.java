/*
 * Builds one Retrofit ApiService lazily on the first getInstance call, using Gson conversion and
 * the base URL from the api_base_url string resource.
 */
package com.ralranex.net;

import com.ralranex.app.AppContext;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import theme.glacier.landscape.meizu.galaxy.nokia.honor.nex.findx.android.apple.iphone.ios.launcher.wallpaper.R;

public class ApiClient {
    private static ApiClient instance;
    public ApiService apiService;

    private ApiClient() {
        apiService = new Retrofit.Builder().baseUrl(AppContext.context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /**
     * Synchronized so concurrent first calls build one client; AppContext.context must be set by
     * then.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }
}
