// Stand-in for the ad SDK's ad item (the ad network is not rebuilt).
package com.dolphin.ads.mediation.ad;

public class MediationAdItem {
}
