// Replacement of the multi-select album's LoadingWindow, written from its callers: a spinner over the screen while work runs.
package com.sslcs.multiselectalbum;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A full-screen popup with a centred spinner, shown over the window of the anchor view; it takes
 * the taps meant for the screen below until dismissed.
 */
public class LoadingWindow extends PopupWindow {

    private final Activity activity;
    private final View anchor;

    public LoadingWindow(Activity activity, View anchor) {
        super(activity);
        this.activity = activity;
        this.anchor = anchor;
        FrameLayout content = new FrameLayout(activity);
        content.setClickable(true);
        content.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.argb(0x33, 0, 0, 0)));
        setFocusable(false);
        setTouchable(true);
    }

    /** Shows the spinner; before the anchor is attached to its window, as soon as it is. */
    public void show() {
        if (isShowing() || activity.isFinishing()) {
            return;
        }
        if (anchor.getWindowToken() == null) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (!isShowing() && !activity.isFinishing() && anchor.getWindowToken() != null) {
                        showAtLocation(anchor, Gravity.CENTER, 0, 0);
                    }
                }
            });
            return;
        }
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
