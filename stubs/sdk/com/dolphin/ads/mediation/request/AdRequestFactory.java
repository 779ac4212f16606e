// Stand-in for the ad SDK's request (the ad network is not rebuilt): it logs, then answers no fill.
package com.dolphin.ads.mediation.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dolphin.ads.mediation.ad.MediationAdItem;

public class AdRequestFactory {
    public AdRequestFactory(Listener listener, Context context, AdBeanInfo adBeanInfo) {
        Log.i("AdRequestFactory", "request " + adBeanInfo.mAdId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no fill"));
    }

    public interface Listener {
        void onAdLoaded(MediationAdItem item);

        void onAdFailed(String error);
    }
}
