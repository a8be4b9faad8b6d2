// Stand-in for the Google Mobile Ads SDK: an interstitial ad, shown as a blue placeholder screen.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load(context, new InterstitialAd(), callback);
    }

    public void show(Activity activity) {
        show(activity, Color.BLUE, () -> { });
    }
}
