/*
 * Runs the Unity player and shows ads over it on a timer, using Google Mobile Ads interstitial and
 * rewarded ads and two Unity Ads placements. onCreate starts both SDKs through initAd, and once
 * Google's SDK reports ready, one ad of each Google kind is loaded and cached in a field. onResume
 * starts a chain of delayed posts on a shared main-thread Handler, and onPause clears that
 * Handler, so the timer runs only between them. A Google ad is shown only after a loading dialog
 * covers the screen, and a shown or failed ad clears its field so it is never shown twice. Opening
 * one developer store link is redirected to this app's own store page.
 */
package com.evlavo.grannymodamongus21;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Random;

/**
 * Implements the Unity Ads listener so initAd can register this activity with addListener.
 */
public class MainActivity extends UnityPlayerActivity implements IUnityAdsListener {
    private static final String TAG = "GRANNAMONG";
    /**
     * Set true when a rewarded load starts and false when either load callback runs.
     */
    boolean isLoading;

    /**
     * Set only by a successful load and cleared after the ad is dismissed or fails to show.
     */
    private InterstitialAd interstitialAd;
    private static final String AD_UNIT_INTER_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String AD_UNIT_VIDEO_ID = "YOUR_REWARDED_AD_UNIT_ID";


    private RewardedAd rewardedAd;

    /**
     * Shared by the ad timer; onPause removes everything posted to it.
     */
    Handler handler;
    /**
     * Step in a three-step ad cycle. scheduleNextAd moves it to the next step, from 3 back to 1,
     * when it schedules a wait, and step 3 resets it to 0.
     */
    int count = 0;
    /**
     * Holds the most recent dialog from showDia, which is the one hideDia later dismisses.
     */
    DialogLoading diLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // runOnUiThread from onCreate runs on the main thread, so this Handler posts
                    // to the main looper. Ads start loading before the first timer can fire, which
                    // takes at least 90 s. onResume, which follows, starts the timer.
                    handler = new Handler();
                    initAd();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Posts one delayed runnable, and that runnable calls this method again at its end, so the
     * chain continues until onPause removes the pending post. The step is advanced when the wait
     * is scheduled, not when it fires, so a wait cancelled by onPause loses its step: pausing with
     * step 1 pending and resuming schedules step 2.
     */
    private void scheduleNextAd() {
        try {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The delay is 90 000 ms plus 0 to 29 999 ms, so from 90 s to just under 120 s.
                    int timeRandom = 90*1000 + new Random().nextInt(30*1000);
                    count = count % 3 + 1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Step 1: each of interstitial, rewarded, Unity "rewardedVideo" and
                            // Unity "video" has a one-in-four chance, and a Unity placement that
                            // isn't ready falls back to the interstitial.
                            if (count == 1){
                                    if (new Random().nextBoolean()){
                                        if (new Random().nextBoolean()){
                                            showInter();
                                        }else {
                                            showVideo();
                                        }
                                    }else {
                                        if (new Random().nextBoolean()){
                                            if (UnityAds.isReady("rewardedVideo")){
                                                UnityAds.show(MainActivity.this,"rewardedVideo");
                                            }else {
                                                // If no interstitial is cached either, showInter
                                                // only starts a load and nothing appears this round.
                                                showInter();
                                            }
                                        }else {
                                            if (UnityAds.isReady("video")){
                                                UnityAds.show(MainActivity.this,"video");
                                            }else {
                                                showInter();
                                            }
                                        }

                                    }
                            }

                            // Step 2 uses Google ads only, splitting evenly between interstitial
                            // and rewarded.
                            if (count == 2){
                                if (new Random().nextBoolean()){
                                    showInter();
                                }else {
                                    showVideo();
                                }
                            }

                            // Step 3: half the time a Unity placement (one in four each) with
                            // interstitial fallback, the other half the interstitial directly.
                            if (count == 3){
                                // Reset before the next scheduling call, which turns 0 into 1 so
                                // the cycle starts over.
                                count = 0;
                                if (new Random().nextBoolean()){
                                    if (new Random().nextBoolean()){
                                        if (UnityAds.isReady("rewardedVideo")){
                                            UnityAds.show(MainActivity.this,"rewardedVideo");
                                        }else {
                                            showInter();
                                        }
                                    }else {
                                        if (UnityAds.isReady("video")){
                                            UnityAds.show(MainActivity.this,"video");
                                        }else {
                                            showInter();
                                        }
                                    }

                                }else {
                                    showInter();
                                }
                            }


                            // The show calls only post their work, so the next 90 to 120 s wait
                            // begins at once, not after the ad closes.
                            scheduleNextAd();


                        }
                    }, timeRandom);
                }
            });
        } catch (Exception e) {

        }
    }

    private void initAd() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Loads start only in the completion callback, so no request is made before
                    // the SDK is ready.
                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            loadInter();
                            loadRewardedAd();
                        }
                    });

                    // Registration happens before initialize, and every listener callback below is
                    // empty.
                    UnityAds.addListener(MainActivity.this);
                    // The third argument turns test mode off, and both initialization callbacks
                    // are left empty.
                    UnityAds.initialize(MainActivity.this, "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
                        @Override
                        public void onInitializationComplete() {

                        }

                        @Override
                        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {

                        }
                    });


                }
            });
        } catch (Exception e) {

        }


    }

    /**
     * Holds at most one interstitial. After a failed load the field stays null until showInter,
     * finding it empty, or a dismissed interstitial starts the next load.
     */
    private void loadInter() {
        AdRequest adRequest = new AdRequest.Builder().build();


        InterstitialAd.load(this, AD_UNIT_INTER_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                        // The only place the field gets a non-null value.
                        interstitialAd = loadedAd;
                        Log.i(TAG, "InterstitialAd onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;

                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    }
                });
    }

    private void loadRewardedAd() {
        // The guard checks only the cached ad, not isLoading, so a second call while a load is in
        // flight starts another request.
        if (rewardedAd == null) {
            isLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();


            RewardedAd.load(this,AD_UNIT_VIDEO_ID,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.getMessage());
                            rewardedAd = null;
                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd loadedAd) {

                            // A later successful load replaces the field, so the last callback to
                            // finish wins.
                            rewardedAd = loadedAd;
                            Log.d(TAG, "RewardedAd onAdLoaded");
                            isLoading = false;
                        }
                    });
        }
    }


    /**
     * Only starts a load when no interstitial is loaded. Otherwise the dialog appears first, the ad
     * opens 600 ms later, and the dialog closes about 5.4 s after the call.
     */
    private void showInter() {

        if (interstitialAd != null) {
            // Set before showing, so dismissal and failure both reach these handlers and clear the
            // field.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                    Log.d("TAG", "InterstitialAd onAdDismissedFullScreenContent.");
                    // Dismissal reloads at once. The failed-to-show path clears the field, and the
                    // next showInter loads another ad.
                    loadInter();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    // Make sure to set your reference to null so you don't
                    // show it a second time.
                    interstitialAd = null;
                    Log.d("TAG", "InterstitialAd The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d("TAG", "InterstitialAd The ad was shown.");
                }
            });
            // Shows the dialog first; both posts below use Handlers on the main looper, where the
            // timer calls this method.
            showDia();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Reads the field when the post runs, 600 ms later, not when it was scheduled.
                    interstitialAd.show(MainActivity.this);

                }
            }, 600);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // hideDia waits another 400 ms before dismissing.
                    hideDia();

                }
            }, 5000);


        } else {
            // This round shows nothing; the loaded ad is used on a later timer step.
            loadInter();
        }
    }

    /**
     * Same timing as showInter, applied to the cached rewarded ad, and likewise only starts a load
     * when none is cached.
     */
    private void showVideo() {

        if (rewardedAd != null) {
            // Only dismissal reloads here; after a show failure the field stays null until the
            // next showVideo call, which starts the load.
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "RewardedAd onAdShowedFullScreenContent");

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d(TAG, "RewardedAd onAdFailedToShowFullScreenContent");
                    rewardedAd = null;

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    rewardedAd = null;
                    Log.d(TAG, "RewardedAd onAdDismissedFullScreenContent");
                    loadRewardedAd();
                }
            });
            showDia();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // The show receives a reward listener that logs the reward and reads its
                    // amount and type.
                    rewardedAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            Log.d("TAG", "The user earned the reward.");
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                        }
                    });
                }
            }, 600);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    hideDia();

                }
            }, 5000);


        } else {
            loadRewardedAd();
        }
    }


    /**
     * The Unity callbacks do nothing; whether an ad can play is checked with isReady only when the
     * timer fires.
     */
    @Override
    public void onUnityAdsReady(String s) {

    }

    @Override
    public void onUnityAdsStart(String s) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

    }


    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

    }

    /**
     * Makes a new dialog on each call, with a transparent window so only the spinner and caption
     * show over the game. It can't be cancelled with the back key, so hideDia is the only way it
     * closes.
     */
    private void showDia() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    diLoading = new DialogLoading(MainActivity.this);
                    diLoading.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    diLoading.setCancelable(false);
                    diLoading.show();

                }
            });


        } catch (Exception e) {

        }
    }

    private void hideDia() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Adds 400 ms before dismissing the dialog held in the field at that moment.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            diLoading.dismiss();

                        }
                    }, 400);

                }
            });


        } catch (Exception e) {

        }
    }


    /**
     * Every activity start from this activity passes through here, including the store intents
     * built in rateGame.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            // The data string must match exactly; an intent with no data gives a null string, the
            // exception is caught, and the intent goes on to the normal start.
            if (intent != null && intent.getDataString().equals("http://play.google.com/store/apps/developer?id=SampleStudio")) {
                rateGame();
                return;
            }

        } catch (Exception e) {

        }
        super.startActivity(intent);
    }

    /**
     * Opens this app's store page with the market scheme and falls back to the web page when no
     * app handles market links. Neither URL equals the intercepted link, so both calls go through
     * the override to the normal start.
     */
    private void rateGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // The store opens in a separate task and leaves no history entry once it is
                    // closed.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                } catch (Exception e) {

                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Ensures a handler exists, so scheduleNextAd can post and onPause can later clear it.
            if (handler == null) {
                handler = new Handler();
            }
            // Each resume starts a fresh 90 to 120 s wait, so going to the background restarts the
            // countdown.
            scheduleNextAd();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (handler != null) {
                // A null token removes all posts on this handler only; the dialog and ad-show
                // delays posted on separate Handlers still run.
                handler.removeCallbacksAndMessages(null);
            }


        } catch (Exception e) {


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Lets the Unity Ads SDK drop this activity, which initAd registered as its listener.
            UnityAds.removeListener(this);
        } catch (Exception e) {

        }
    }
}
