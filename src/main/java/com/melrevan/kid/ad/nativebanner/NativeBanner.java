/*
 * Builds the bar on the first showAd that its AdBean allows and then reuses it: later calls only
 * toggle its visibility, and closeBanner hides it without removing it. onDestroy detaches the bar
 * and drops it, so a later showAd would build a new one. Until setAdBean has run, showAd returns
 * at once.
 */
package com.melrevan.kid.ad.nativebanner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melrevan.kid.bean.AdBean;
import com.umeng.analytics.sdk.ApiS_Common;

/**
 * A bar along the bottom of the activity, over the game, holding the ad SDK's banner ad.
 */
public class NativeBanner {

    private final Activity mActivity;
    private final int mBackgroundColor;
    // Set from the config loading thread.
    private volatile AdBean mAdBean;
    private FrameLayout mBar;

    public NativeBanner(Activity activity, int backgroundColor) {
        mActivity = activity;
        mBackgroundColor = backgroundColor;
    }

    public void setAdBean(AdBean adBean) {
        mAdBean = adBean;
    }

    public void showAd() {
        // Checks canShow but never counts a showing, so only open and whether limit is 0 decide;
        // with limit 5, shown stays 0 and every call passes.
        if (mAdBean == null || !mAdBean.canShow()) {
            return;
        }
        if (mBar == null) {
            mBar = new FrameLayout(mActivity);
            mBar.setBackgroundColor(mBackgroundColor);
            mBar.addView(ApiS_Common.bannerAd(mActivity));
            // addContentView lays the bar over the existing content; full width, height of the ad
            // view and Gravity.BOTTOM pin it to the bottom edge.
            mActivity.addContentView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        mBar.setVisibility(View.VISIBLE);
    }

    public void closeBanner() {
        if (mBar != null) {
            mBar.setVisibility(View.GONE);
        }
    }

    public void onDestroy() {
        if (mBar != null) {
            ((ViewGroup) mBar.getParent()).removeView(mBar);
            // Nulling the field makes the next showAd build and add a fresh bar instead of showing
            // the detached one.
            mBar = null;
        }
    }
}
