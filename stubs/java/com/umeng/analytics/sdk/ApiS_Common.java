// Stand-in for the ad SDK, an ad service that can't be had here. Its ads are plain placeholders: a
// solid block with the word "AD" on it, and a "Close" button on the interstitial. It tells the
// listener that adInit is given when an ad shows and when the interstitial closes.
package com.umeng.analytics.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ApiS_Common {
    private static final String TAG = "AdSdk";
    private static Listener listener;

    public static void adInit(Activity activity, Listener adListener) {
        listener = adListener;
        Log.i(TAG, "adInit");
        listener.onAdInitSucessed("init");
    }

    /** Shows the interstitial placeholder; closing it tells the listener onAdClosed. */
    public static Dialog showInterstitial(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.rgb(26, 35, 126));
        content.setPadding(48, 48, 48, 48);
        TextView word = new TextView(activity);
        word.setText("AD");
        word.setTextColor(Color.WHITE);
        word.setTextSize(48);
        content.addView(word);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Log.i(TAG, "interstitial closed");
                listener.onAdClosed("interstitial");
            }
        });
        dialog.show();
        Log.i(TAG, "interstitial shown");
        listener.onAdPresent("interstitial");
        return dialog;
    }

    /** The banner placeholder, a view to put in the banner's bar. */
    public static View bannerAd(Activity activity) {
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(Color.rgb(255, 160, 0));
        ad.setGravity(Gravity.CENTER);
        ad.setPadding(0, 24, 0, 24);
        Log.i(TAG, "banner filled");
        listener.onAdPresent("banner");
        return ad;
    }
}
