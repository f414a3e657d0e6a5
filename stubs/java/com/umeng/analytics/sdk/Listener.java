// Stand-in for the ad SDK: its callbacks.
package com.umeng.analytics.sdk;

public interface Listener {
    void onAdClick(String arg0);

    void onAdClosed(String arg0);

    void onAdFailed(String arg0);

    void onAdInitFailed(String arg0);

    void onAdInitSucessed(String arg0);

    void onAdNoAd(String arg0);

    void onAdPresent(String arg0);

    void onAdReward();
}
