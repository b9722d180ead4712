/*
 * Full-area overlay, hidden at first, that reports a lost Bluetooth link and lets a tap on the
 * message start a reconnect search through CustomViewCallback. It stacks a centred ProgressBar
 * under a near-screen-sized TextView, and loading() keeps only one of the two visible. Tapping the
 * text switches to the spinner and calls search(). The spinner then stays until the host calls
 * loading(false), show(), hidden() or close().
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jake.yang.core.library.utils.Status.CoreStatusBar;

public class CustomBluetoothView extends FrameLayout implements View.OnClickListener {
    private TextView mTextView;
    private ProgressBar mProgressBar;
    private CustomViewCallback mCustomViewCallback;
    /**
     * True while the spinner is showing. onTouchEvent returns it, so the overlay consumes touches
     * only during a search.
     */
    private boolean mIsTouch;

    public CustomBluetoothView(Context context) {
        this(context, null);
    }

    public CustomBluetoothView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBluetoothView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts GONE with both children GONE as well, so nothing appears until show() or
        // loading() is called.
        setVisibility(GONE);
        this.setBackgroundColor(Color.parseColor("#F6F6F6"));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(GONE);
        mProgressBar.setLayoutParams(layoutParams);
        this.addView(mProgressBar);
        mTextView = new TextView(context);
        // The text is sized from the screen width and from the screen height minus
        // CoreStatusBar.getStateHeight(), not from the parent, so its tap target covers nearly the
        // whole overlay.
        mTextView.setWidth(CoreStatusBar.getScreenWidth());
        mTextView.setHeight(CoreStatusBar.getScreenHeight() - CoreStatusBar.getStateHeight());
        mTextView.setVisibility(GONE);
        mTextView.setOnClickListener(this);
        mTextView.setText("蓝牙连接已断开，点击重新连接");
        mTextView.setGravity(Gravity.CENTER);
        this.addView(mTextView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Hides both children but leaves the container visible; close() also hides the container.
     */
    public void hidden() {
        if (mTextView.getVisibility() == VISIBLE) {
            mTextView.setVisibility(GONE);
        }
        if (mProgressBar.getVisibility() == VISIBLE) {
            mProgressBar.setVisibility(GONE);
        }
    }

    /**
     * Replaces the disconnected message with a connect-first prompt and shows the text instead of
     * the spinner.
     */
    public void show() {
        setVisibility(VISIBLE);
        setShowText("请先连接设备！");
        loading(false);
    }

    public void close() {
        hidden();
        setVisibility(GONE);
    }

    public void loading(boolean is) {
        if (is) {
            mIsTouch = true;
            if (mTextView.getVisibility() == VISIBLE) {
                mTextView.setVisibility(GONE);
            }
            if (mProgressBar.getVisibility() == GONE) {
                mProgressBar.setVisibility(VISIBLE);
            }
        } else {
            mIsTouch = false;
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

    /**
     * With no callback set the tap does nothing and the text stays. Otherwise the spinner replaces
     * the text before search() runs.
     */
    @Override
    public void onClick(View v) {
        if (mCustomViewCallback != null) {
            loading(true);
            mCustomViewCallback.search();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsTouch;
    }

    public void setCustomViewCallback(CustomViewCallback mCustomViewCallback) {
        this.mCustomViewCallback = mCustomViewCallback;
    }

    public interface CustomViewCallback {
        void search();
    }
}
