// Stand-in for the Unity Ads SDK. A placement is ready once initialisation has completed,
// while the device has a connected network and the placement is not showing; it shows as a
// purple placeholder screen.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import placeholder.AdScreen;

public final class UnityAds {
    public enum UnityAdsError { SHOW_ERROR }

    public enum FinishState { COMPLETED }

    public enum UnityAdsInitializationError { }

    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static final Set<String> showing = new HashSet<>();
    private static Context context;
    private static boolean initialized;

    private UnityAds() {
    }

    /** Reports completion on the main thread once the call has returned. */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        UnityAds.context = context.getApplicationContext();
        initialized = false;
        showing.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            listener.onInitializationComplete();
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return initialized && AdScreen.online(context) && !showing.contains(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
            }
            return;
        }
        showing.add(placementId);
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsStart(placementId);
        }
        // The ad here is a dialog over the given activity, closed by Back or its button, and it
        // always finishes as COMPLETED; the Unity Ads SDK shows ads in an activity of its own and
        // can also report SKIPPED or ERROR.
        AdScreen.show(activity, Color.rgb(128, 0, 128), () -> {
            showing.remove(placementId);
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
