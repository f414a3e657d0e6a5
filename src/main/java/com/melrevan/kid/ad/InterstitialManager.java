/*
 * Interstitials show only while a ready flag is set. initInterstitial asks the shared
 * PermissionsManager for phone-state and storage permissions, and only its granted answer sets
 * that flag. show also needs the placement's AdBean to allow it, counts the showing on that bean
 * and keeps the returned dialog so destroyAd can dismiss it. Until the request has been granted,
 * show does nothing.
 */
package com.melrevan.kid.ad;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import com.melrevan.kid.bean.AdBean;
import com.melrevan.kid.grant.PermissionsManager;
import com.melrevan.kid.grant.PermissionsResultAction;
import com.umeng.analytics.sdk.ApiS_Common;

/**
 * Shows the interstitial ads once the permissions that the ad SDK needs are granted.
 */
public class InterstitialManager {

    private final Activity mActivity;
    /**
     * Stays false after a denial, because the denied answer only logs, so one refused permission
     * keeps interstitials off unless initInterstitial runs again.
     */
    private boolean mReady;
    private Dialog mInterstitial;

    public InterstitialManager(Activity activity) {
        mActivity = activity;
    }

    public void initInterstitial() {
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        mReady = true;
                    }

                    @Override
                    public void onDenied(String permission) {
                        Log.e("InterstitialManager", "no interstitial, denied " + permission);
                    }
                });
    }

    public void show(int param, AdBean bean) {
        if (mReady && bean.canShow()) {
            bean.addShown();
            Log.i("InterstitialManager", "show interstitial " + param);
            mInterstitial = ApiS_Common.showInterstitial(mActivity);
        }
    }

    public void destroyAd() {
        // Cleared before the dismiss, so any show after destroy does nothing.
        mReady = false;
        if (mInterstitial != null) {
            mInterstitial.dismiss();
        }
    }
}
