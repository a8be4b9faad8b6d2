package com.evlavo.grannymodamongus21;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command: does the host's part, as Android launches the app. It starts the activity of
 * the manifest's launcher intent, sends the log to standard output and runs the main looper through
 * a few simulated minutes, so that the ad timer fires. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /** Starts the activity that the launcher intent of the app's package resolves to. */
    static <A extends Activity> ActivityController<A> launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<A> activity = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = launch().get();
        System.out.println("Started " + activity.getLocalClassName() + " of " + activity.getPackageName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
    }
}
