// Stand-in shared by the AdMob and Unity Ads stand-ins: the device's network state, and a plain
// full-screen placeholder for an ad (one solid colour and a Close button) over an activity.
package placeholder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;

public final class AdScreen {
    private AdScreen() {
    }

    public static boolean online(Context context) {
        NetworkInfo network = context.getApplicationContext().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** Shows the placeholder; closing it, by its button or Back, runs onClose. */
    public static void show(Activity activity, int color, Runnable onClose) {
        Dialog screen = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(color);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> screen.dismiss());
        content.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        screen.setContentView(content);
        screen.setOnDismissListener(d -> onClose.run());
        screen.show();
    }
}
