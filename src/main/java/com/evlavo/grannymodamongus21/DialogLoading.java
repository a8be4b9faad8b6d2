/*
 * Builds a title-less dialog whose content is made in code: a large spinner with a white "Loading
 * Ads..." caption under it, held in a relative layout. The constructor drops the title bar before
 * initViewDialog sets the content view, because a window feature can't be requested once content
 * is added. Every size goes through dptopx, which reads display metrics from the context kept in a
 * field.
 */
package com.evlavo.grannymodamongus21;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogLoading extends Dialog {
    private RelativeLayout rootView;
    private ProgressBar progress;
    private TextView txtLoad;
    Context context;

    public DialogLoading(Context context) {
        super(context, android.R.style.Theme_Dialog);
        // The field is set before initViewDialog runs, since dptopx reads it during view building.
        this.context = context;

        // Must come before setContentView in initViewDialog, since Android rejects requestFeature
        // once the window has content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViewDialog(context);

    }

    /**
     * Scales by screen density and rounds to the nearest pixel, so 40 dp on a density-2.0 screen
     * gives 80 px.
     */
    private int dptopx(int dp) {
        Resources r = context.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void initViewDialog(Context context) {
        try {
            rootView = new RelativeLayout(context);

            ViewGroup.LayoutParams paramsroot = new ViewGroup.LayoutParams(dptopx(40), dptopx(40));
            rootView.setLayoutParams(paramsroot);


            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams paramprogress = new RelativeLayout.LayoutParams(dptopx(41), dptopx(41));
            paramprogress.addRule(RelativeLayout.CENTER_HORIZONTAL);


            progress.setLayoutParams(paramprogress);
            // The caption's BELOW rule refers to this same id 11, so the two values must change
            // together.
            progress.setId(11);

            rootView.addView(progress);


            txtLoad = new TextView(context);
            RelativeLayout.LayoutParams paramstxtLoad = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // CENTER_IN_PARENT centres the caption, and BELOW then moves it under the spinner with
            // the 5 dp top margin as a gap.
            paramstxtLoad.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            paramstxtLoad.addRule(RelativeLayout.BELOW, 11);
            paramstxtLoad.setMargins(0, dptopx(5), 0, 0);


            txtLoad.setLayoutParams(paramstxtLoad);
            txtLoad.setText("Loading Ads...");
            txtLoad.setTextColor(Color.parseColor("#FFFFFF"));
            // Dip units keep the text at a fixed physical size that ignores the user's font scale.
            txtLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            rootView.addView(txtLoad);


            setContentView(rootView);
        } catch (Exception e) {

        }
    }

}
