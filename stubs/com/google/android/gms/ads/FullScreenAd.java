// Stand-in for the Google Mobile Ads SDK: what its interstitial and rewarded ads share. An ad loads
// while the device has a connected network, shows once as a plain placeholder screen, and
// reports to its FullScreenContentCallback.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import placeholder.AdScreen;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    /** Answers on the main thread once the call has returned. */
    protected static <AdT> void load(Context context, AdT ad, AdLoadCallback<AdT> loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdScreen.online(context)) {
                loadCallback.onAdLoaded(ad);
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NETWORK_ERROR,
                        "Network error: the device has no connected network", "com.google.android.gms.ads"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shows the placeholder in the given colour; closing it runs beforeDismiss, then reports. */
    protected void show(Activity activity, int color, Runnable beforeDismiss) {
        if (shown) {
            callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        AdScreen.show(activity, color, () -> {
            beforeDismiss.run();
            callback.onAdDismissedFullScreenContent();
        });
        callback.onAdShowedFullScreenContent();
    }
}
