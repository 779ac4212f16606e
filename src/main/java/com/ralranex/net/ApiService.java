/*
 * Declares two GET requests relative to the base URL: switch, answered as a name-to-boolean map,
 * and check, answered as a CheckLauncherBean.
 */
package com.ralranex.net;

import com.ralranex.bean.CheckLauncherBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {
    @GET("switch")
    Call<Map<String, Boolean>> getSwitchConfig(@QueryMap Map<String, String> params);

    @GET("check")
    Call<CheckLauncherBean> checkLauncher(@Query("pn") String packageName);
}
