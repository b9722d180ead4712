/*
 * Placeholder for a device search: a centred spinner and a full-size message saying no device was
 * found and offering a new search, with loading() keeping only one of them visible. When a
 * CustomViewCallback is set, tapping the message switches to the spinner and calls search(). The
 * host then calls loading(false) to bring the message back or hidden() to clear both. Unlike
 * CustomBluetoothView, the container itself is never hidden and touches are not intercepted.
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomView extends FrameLayout implements View.OnClickListener {
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private CustomViewCallback mCustomViewCallback;

    public CustomView(Context context) {
        this(context, null);
    }

    public CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setLayoutParams(layoutParams);
        this.addView(mProgressBar);
        // The text fills the parent, so the whole area is the tap target for a new search.
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.gravity = Gravity.CENTER;
        mTextView = new TextView(context);
        // Both children start GONE, so the view is blank until loading() is first called.
        mTextView.setVisibility(GONE);
        mTextView.setOnClickListener(this);
        mTextView.setText("没有搜索到设备，点击可重新搜索");
        mTextView.setLayoutParams(layoutParams1);
        mTextView.setGravity(Gravity.CENTER);
        this.addView(mTextView);
    }

    /**
     * Clears both children; the container itself stays visible.
     */
    public void hidden() {
        if (mTextView.getVisibility() == VISIBLE) {
            mTextView.setVisibility(GONE);
        }
        if (mProgressBar.getVisibility() == VISIBLE) {
            mProgressBar.setVisibility(GONE);
        }
    }

    public void loading(boolean is) {
        if (is) {
            if (mTextView.getVisibility() == VISIBLE) {
                mTextView.setVisibility(GONE);
            }
            if (mProgressBar.getVisibility() == GONE) {
                mProgressBar.setVisibility(VISIBLE);
            }
        } else {
            if (mTextView.getVisibility() == GONE) {
                mTextView.setVisibility(VISIBLE);
            }
            if (mProgressBar.getVisibility() == VISIBLE) {
                mProgressBar.setVisibility(GONE);
            }
        }
    }

    public void setShowText(String msg) {
        if (mTextView != null)
            mTextView.setText(msg);
    }

    @Override
    public void onClick(View v) {
        // With no callback set the tap does nothing and the message stays visible.
        if (mCustomViewCallback != null) {
            loading(true);
            mCustomViewCallback.search();
        }
    }

    public void setCustomViewCallback(CustomViewCallback mCustomViewCallback) {
        this.mCustomViewCallback = mCustomViewCallback;
    }

    public interface CustomViewCallback {
        void search();
    }
}
