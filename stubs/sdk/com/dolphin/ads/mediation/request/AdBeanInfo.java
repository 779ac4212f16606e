// Stand-in for the ad SDK's request settings (the ad network is not rebuilt).
package com.dolphin.ads.mediation.request;

public class AdBeanInfo {
    public String mAdId;
    public int mAdsNumber;
    public String powerSdkId;
    public String mYouAppiId;
}
