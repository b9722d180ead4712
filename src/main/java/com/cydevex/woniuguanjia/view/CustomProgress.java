/*
 * Centred spinner overlay that is shown and hidden as a whole with showNetworkProgress() and
 * closeNetworkProgress(). While visible it consumes touches so the screen underneath can't be
 * used.
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cydevex.woniuguanjia.R;

public class CustomProgress extends FrameLayout {
    public CustomProgress(Context context) {
        this(context, null);
        // Only this constructor, used when the view is built in code, fills the parent, starts
        // GONE and sets the R.id.network_progress id. A view inflated from XML goes through the
        // two-argument constructor and keeps its XML visibility and id.
        this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setVisibility(GONE);
        this.setId(R.id.network_progress);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setLayoutParams(layoutParams);
        this.addView(progressBar);
    }

    public void showNetworkProgress() {
        this.setVisibility(VISIBLE);
    }

    public void closeNetworkProgress() {
        this.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
