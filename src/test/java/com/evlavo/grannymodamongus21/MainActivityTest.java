/*
 * Drives MainActivity through Robolectric's paused main looper. Each test launches the activity
 * through AppLauncher, then moves the simulated clock to each firing of the ad timer. It checks
 * which step ran, read from activity.count, and what appeared, read from log messages, Unity
 * readiness and the dialogs shown. The field scheduledAt is shared state: fire() measures each
 * wait from it and then moves it to the firing time, so launch() and every resume must reset it
 * before the next fire(). Network state is switched on the shadow ConnectivityManager, which the
 * ad stubs read on every load, readiness check and show.
 */
package com.evlavo.grannymodamongus21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** One test a job of the app, launched from its manifest as Android launches it, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PACKAGE = "com.evlavo.grannymodamongus21";
    /**
     * The store tests expect a VIEW intent for exactly this URL to be turned into a listing of
     * PACKAGE; otherIntentsStartUnchanged uses another id, which must pass through untouched.
     */
    private static final String DEVELOPER_PAGE = "http://play.google.com/store/apps/developer?id=SampleStudio";
    /**
     * The stub FullScreenAd puts this message in the LoadAdError of every load made while offline.
     */
    private static final String OFFLINE = "Network error: the device has no connected network";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /** When the ad timer last scheduled a wait. */
    private long scheduledAt;
    /**
     * Stays null until setOnline(false) has run, so calling setOnline(true) first leaves the
     * device offline.
     */
    private NetworkInfo network;

    private void launch() throws Exception {
        controller = AppLauncher.launch();
        activity = controller.get();
        // Read right after setup(), so the first fire() measures the first wait from launch.
        scheduledAt = SystemClock.uptimeMillis();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock to the given time after the last firing. */
    private void idleUntil(long afterFiring) {
        // Example: scheduledAt is 90000, the clock reads 90015 after a dialog frame, and
        // afterFiring is 500, so this idles 485 ms and lands exactly 500 ms after the firing.
        idle(scheduledAt + afterFiring - SystemClock.uptimeMillis());
    }

    private static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    /** Going offline remembers the network the device has, for going online again. */
    private void setOnline(boolean online) {
        if (!online) {
            // Calls must alternate: a second setOnline(false) in a row would store the null it
            // finds, and the next setOnline(true) would stay offline.
            network = connectivity().getActiveNetworkInfo();
        }
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    private static long logged(String message) {
        // Counts every captured entry with exactly this message, of any tag, since the test began.
        return ShadowLog.getLogs().stream().filter(log -> log.msg.equals(message)).count();
    }

    /** Runs the clock to the ad timer's next firing, checks its wait, and returns the step it ran. */
    private int fire() {
        int step = activity.count;
        long firedAt = 0;
        // Runs queued tasks one at a time until count changes, with 20 tasks as the limit, so
        // firedAt is the scheduled time of the task that ran the step.
        for (int task = 0; task < 20 && activity.count == step; task++) {
            firedAt = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            shadowOf(Looper.getMainLooper()).runToNextTask();
        }
        // A firing that shows a dialog reschedules a frame or two (15 ms each) later on the clock.
        long waited = firedAt - scheduledAt;
        // Accepts a wait from 90 s up to 120 s, plus 100 ms of slack for those frames; a loop that
        // ends without count changing fails here too.
        assertTrue("fired after " + waited + " ms", step != activity.count && waited >= 90_000 && waited < 120_100);
        scheduledAt = firedAt;
        return step;
    }

    /** The loading dialog that the last firing showed, or null. */
    private static DialogLoading loadingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be an ad screen or a loading dialog that is already dismissed;
        // both give null.
        return dialog instanceof DialogLoading && dialog.isShowing() ? (DialogLoading) dialog : null;
    }

    /** The Unity placement on screen, or null. */
    private static String unityShowing() {
        // Works because the Unity stub reports a placement as not ready while its screen is up; it
        // is only meaningful online after initialisation, when both placements are otherwise
        // ready.
        return !UnityAds.isReady("video") ? "video" : !UnityAds.isReady("rewardedVideo") ? "rewardedVideo" : null;
    }

    /** Presses Back on each ad screen, as a user closes it. */
    private static void closeAds() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loading dialog is skipped because Back is expected to leave it open.
            if (dialog.isShowing() && !(dialog instanceof DialogLoading)) {
                dialog.onBackPressed();
            }
        }
        // Runs work that the dismiss callbacks post, such as the AdMob reload, whose result
        // arrives through a posted task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the timer, waits out the loading dialog, closes the ad, and tells the step and what it showed. */
    private String fireAndClose() {
        int step = fire();
        String shown = unityShowing();
        // Counted before the 6 s idle, so only an AdMob ad shown during this firing's loading
        // dialog counts toward the result.
        long interstitials = logged("InterstitialAd The ad was shown.");
        long rewarded = logged("RewardedAd onAdShowedFullScreenContent");
        idle(6000);
        if (shown == null) {
            // A Unity placement shows at the firing itself, while AdMob shows only later, behind
            // the dialog; "nothing" means neither appeared.
            shown = logged("InterstitialAd The ad was shown.") > interstitials ? "interstitial"
                    : logged("RewardedAd onAdShowedFullScreenContent") > rewarded ? "rewarded" : "nothing";
        }
        closeAds();
        // For example, "3 video" means step 3 showed the Unity video placement.
        return step + " " + shown;
    }

    /**
     * Fires the timer until a step shows the given AdMob ad, and checks the timing: the ad about
     * 600 ms after the loading dialog, which goes about 5.4 s after it came.
     */
    private void fireUntilAdMobShows(String shownLog) {
        for (int firing = 0; firing < 60; firing++) {
            fire();
            DialogLoading dialog = loadingDialog();
            long shown = logged(shownLog);
            // No loading dialog means a Unity placement or nothing showed; close it and try the
            // next firing.
            if (dialog == null) {
                closeAds();
                continue;
            }
            // The ad must not have shown at 500 ms after the firing, but must have shown by 700
            // ms.
            idleUntil(500);
            assertEquals(shown, logged(shownLog));
            idleUntil(700);
            if (logged(shownLog) > shown) {
                // The dialog must still be up at 5.3 s and gone by 5.5 s.
                idleUntil(5300);
                assertTrue(dialog.isShowing());
                idleUntil(5500);
                assertFalse(dialog.isShowing());
                return;
            }
            // A different ad showed on this firing; wait out the dialog and close that ad before
            // trying again.
            idle(6000);
            closeAds();
        }
        throw new AssertionError("no step showed " + shownLog);
    }

    @Test
    public void launchShowsTheGameAndLoadsAllAds() throws Exception {
        launch();
        assertEquals(PACKAGE, activity.getPackageName());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The UnityPlayerActivity stub fills the content with one view that has a solid colour,
        // which stands for the game surface.
        assertTrue(content.getChildAt(0).getBackground() instanceof ColorDrawable);
        assertEquals(1, logged("InterstitialAd onAdLoaded"));
        assertEquals(1, logged("RewardedAd onAdLoaded"));
        // Both are true because setup() idled the looper, which ran the posted initialisation.
        assertTrue(UnityAds.isReady("rewardedVideo") && UnityAds.isReady("video"));
    }

    @Test
    public void timerShowsAdsByStepRules() throws Exception {
        launch();
        // One millisecond before the shortest allowed wait, nothing may have shown yet.
        idle(89_999);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        Set<String> seen = new HashSet<>();
        // Each entry pairs a step with what it showed; step 2 never shows Unity, step 3 never
        // shows the rewarded AdMob ad, and "nothing" is never allowed online.
        Set<String> allowed = Set.of("1 interstitial", "1 rewarded", "1 video", "1 rewardedVideo",
                "2 interstitial", "2 rewarded", "3 interstitial", "3 video", "3 rewardedVideo");
        for (int firing = 0; firing < 200 && seen.size() < allowed.size(); firing++) {
            String shown = fireAndClose();
            assertTrue(shown, allowed.contains(shown));
            seen.add(shown);
        }
        assertEquals(allowed, seen);
    }

    @Test
    public void interstitialShowsBehindTheLoadingDialogAndReloadsOnClose() throws Exception {
        launch();
        fireUntilAdMobShows("InterstitialAd The ad was shown.");
        closeAds();
        assertEquals(1, logged("InterstitialAd onAdDismissedFullScreenContent."));
        assertEquals(2, logged("InterstitialAd onAdLoaded"));
    }

    @Test
    public void interstitialThatFailsToShowIsDroppedWithoutReload() throws Exception {
        launch();
        // The ad is left open, so its dismissal never triggers a reload and the app still holds
        // the ad object that has already been shown.
        fireUntilAdMobShows("InterstitialAd The ad was shown.");
        // The stub fails any second show() of the same ad object, and this loop fires until the
        // app makes such a call.
        for (int firing = 0; firing < 60 && logged("InterstitialAd The ad failed to show.") == 0; firing++) {
            fire();
            idle(6000);
        }
        assertEquals(1, logged("InterstitialAd The ad failed to show."));
        // One load in total means the failure did not reload the ad.
        assertEquals(1, logged("InterstitialAd onAdLoaded"));
    }

    @Test
    public void rewardedAdGivesItsRewardAndReloadsOnClose() throws Exception {
        launch();
        fireUntilAdMobShows("RewardedAd onAdShowedFullScreenContent");
        closeAds();
        // The stub hands out the reward only when the screen closes, so this count depends on
        // closeAds().
        assertEquals(1, logged("The user earned the reward."));
        assertEquals(1, logged("RewardedAd onAdDismissedFullScreenContent"));
        assertEquals(2, logged("RewardedAd onAdLoaded"));
    }

    @Test
    public void unityPlacementShowsWithoutLoadingDialogUntilClosed() throws Exception {
        launch();
        String placement = null;
        for (int firing = 0; firing < 60 && placement == null; firing++) {
            fire();
            placement = unityShowing();
            if (placement == null) {
                idle(6000);
                closeAds();
            }
        }
        // While the placement's screen is up the stub reports it as not ready, and closing the
        // screen must make it ready again.
        assertTrue(placement != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(loadingDialog());
        closeAds();
        assertTrue(UnityAds.isReady(placement));
    }

    @Test
    public void loadingDialogShowsSpinnerAndLabelOnly() throws Exception {
        launch();
        DialogLoading dialog = null;
        for (int firing = 0; firing < 60 && dialog == null; firing++) {
            fire();
            dialog = loadingDialog();
            closeAds();
        }
        // The spinner has id 11, and the label is expected to be laid out BELOW that id.
        ProgressBar spinner = dialog.findViewById(11);
        assertTrue(spinner.isIndeterminate());
        TextView label = (TextView) ((ViewGroup) spinner.getParent()).getChildAt(1);
        assertEquals("Loading Ads...", label.getText().toString());
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        assertEquals(11, ((RelativeLayout.LayoutParams) label.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertTrue(dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());
        // Back must leave the loading dialog open.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pauseStopsTheTimerAndResumeStartsAFreshWait() throws Exception {
        launch();
        // Pausing at 60 s, before the shortest 90 s wait ends, and then idling 10 minutes must
        // leave count at 1 with no dialog, so the timer stopped.
        idle(60_000);
        controller.pause();
        idle(600_000);
        assertEquals(1, activity.count);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        controller.resume();
        // Resume starts a fresh wait, so the next firing is measured from here.
        scheduledAt = SystemClock.uptimeMillis();
        // fire() returns count from before the firing, so 2 means that resume moved count from 1
        // to 2.
        assertEquals(2, fire());
        assertTrue(loadingDialog() != null);
        // A pause while step 3 waits leads back into the cycle, at step 1.
        controller.pause();
        controller.resume();
        scheduledAt = SystemClock.uptimeMillis();
        assertEquals(1, fire());
    }

    @Test
    public void storeLinkOpensTheAppsMarketListing() throws Exception {
        launch();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + PACKAGE, market.getDataString());
        // These flags open the listing as a separate document task that keeps no history entry.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, market.getFlags());
    }

    @Test
    public void storeLinkFallsBackToTheWebListingWithoutAStoreApp() throws Exception {
        launch();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With this on, starting an intent that nothing resolves throws; only the web listing
        // resolves, so the market intent fails and the fallback is expected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DEVELOPER_PAGE)));
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void otherIntentsStartUnchanged() throws Exception {
        launch();
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=Other"));
        Intent noLink = new Intent(Intent.ACTION_SEND);
        activity.startActivity(other);
        // Intent does not override equals, so this checks that the very same instance was started.
        assertEquals(other, shadowOf(activity).getNextStartedActivity());
        activity.startActivity(noLink);
        assertEquals(noLink, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void offlineLoadsFailAndTheTimerGoesOnShowingNothingUntilOnline() throws Exception {
        // Going offline before launch makes both initial AdMob loads fail.
        setOnline(false);
        launch();
        // Two matches: one failed interstitial load and one failed rewarded load.
        assertEquals(2, ShadowLog.getLogsForTag("GRANNAMONG").stream().filter(log -> log.msg.equals(OFFLINE)).count());
        for (int firing = 0; firing < 6; firing++) {
            fire();
            idle(6000);
        }
        // Offline, no firing may show even a loading dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Back online, a step that finds no ad loads one for a later step.
        setOnline(true);
        fireUntilAdMobShows("InterstitialAd The ad was shown.");
        closeAds();
        fireUntilAdMobShows("RewardedAd onAdShowedFullScreenContent");
    }

    @Test
    public void unityStepShowsTheInterstitialOnceOffline() throws Exception {
        launch();
        for (int cycle = 0; cycle < 8; cycle++) {
            // Fires and closes ads until step 3 is the next to run.
            while (activity.count != 3) {
                fireAndClose();
            }
            // Offline, Unity placements are not ready, so step 3 is expected to show exactly one
            // interstitial instead.
            setOnline(false);
            long shown = logged("InterstitialAd The ad was shown.");
            fire();
            idle(6000);
            assertEquals(shown + 1, logged("InterstitialAd The ad was shown."));
            setOnline(true);
            // Closed after going back online, so the reload that follows succeeds and the next
            // cycle has an interstitial.
            closeAds();
        }
    }
}
