// Stand-in for the Google Mobile Ads SDK: a rewarded ad, shown as a green placeholder screen, that
// hands its reward to the listener when it is closed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(context, new RewardedAd(), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        show(activity, Color.rgb(0, 128, 0), () -> listener.onUserEarnedReward(new RewardItem(1, "reward")));
    }
}
