/*
 * Small working replacement for com.scwang.smartrefresh.layout.SmartRefreshLayout of
 * SmartRefreshLayout 1.x (not served by Maven Central). A FrameLayout around the content: a
 * vertical drag of at least TRIGGER_DP, started where the content cannot scroll further that way,
 * calls onRefresh (pulled down) or onLoadMore (pulled up). While dragging the content follows the
 * finger at half speed; during a refresh / load-more it stays moved by HOLD_DP until
 * finishRefresh / finishLoadMore end it. No header or footer views are drawn.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's SmartRefreshLayout, which also takes part in nested scrolling, this stub
 * reads raw touch events only and decides whether content can scroll by asking each visible view
 * for canScrollVertically.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int TRIGGER_DP = 60;
    private static final int HOLD_DP = 40;
    private static final float DRAG_RATE = 0.5f;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = -1;

    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mHoldDistance;
    private float mDownY;
    private int mDrag = DRAG_NONE;
    private boolean mRefreshing;
    private boolean mLoading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        mTriggerDistance = TRIGGER_DP * density;
        mHoldDistance = HOLD_DP * density;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing) {
                    mRefreshing = false;
                    moveContent(0);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoading) {
                    mLoading = false;
                    moveContent(0);
                }
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                mDrag = dragDirection(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
                // A drag that ends without a move in between is released here.
                mDrag = dragDirection(ev.getY() - mDownY);
                if (mDrag != DRAG_NONE) {
                    release(ev.getY() - mDownY);
                    return true;
                }
                break;
            default:
                break;
        }
        return mDrag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || mLoading) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child takes the gesture.
                mDownY = ev.getY();
                mDrag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDrag == DRAG_NONE) {
                    mDrag = dragDirection(dy);
                }
                if (mDrag == DRAG_DOWN) {
                    moveContent(Math.max(dy, 0) * DRAG_RATE);
                } else if (mDrag == DRAG_UP) {
                    moveContent(Math.min(dy, 0) * DRAG_RATE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDrag == DRAG_NONE) {
                    mDrag = dragDirection(dy);
                }
                release(dy);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDrag = DRAG_NONE;
                moveContent(0);
                return true;
            default:
                return true;
        }
    }

    /**
     * The direction of a drag of dy px, or DRAG_NONE while it is too short or the content can
     * still scroll that way.
     */
    private int dragDirection(float dy) {
        // A direction starts only once its listener is set, so a page that never sets one cannot
        // be pulled that way; the library instead has setEnableRefresh and setEnableLoadMore,
        // which this stub's RefreshLayout interface does not offer.
        if (dy > mTouchSlop && mOnRefreshListener != null && !canContentScroll(-1)) {
            return DRAG_DOWN;
        }
        if (dy < -mTouchSlop && mOnLoadMoreListener != null && !canContentScroll(1)) {
            return DRAG_UP;
        }
        return DRAG_NONE;
    }

    private void release(float dy) {
        int drag = mDrag;
        mDrag = DRAG_NONE;
        if (drag == DRAG_DOWN && dy >= mTriggerDistance) {
            mRefreshing = true;
            moveContent(mHoldDistance);
            mOnRefreshListener.onRefresh(this);
        } else if (drag == DRAG_UP && -dy >= mTriggerDistance) {
            mLoading = true;
            moveContent(-mHoldDistance);
            mOnLoadMoreListener.onLoadMore(this);
        } else {
            moveContent(0);
        }
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    /**
     * direction -1: can the content scroll towards its top; 1: towards its bottom.
     */
    private boolean canContentScroll(int direction) {
        for (int i = 0; i < getChildCount(); i++) {
            if (canScroll(getChildAt(i), direction)) {
                return true;
            }
        }
        return false;
    }

    private static boolean canScroll(View view, int direction) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
