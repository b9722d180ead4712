/*
 * Plays GIF resources with android.graphics.Movie, stretching each frame to the view's size and
 * keeping the animation going by invalidating from onDraw. Decoded movies are cached in an
 * ArrayMap keyed by raw resource id. initGifMovie can prefill that cache, and detaching clears it.
 * setGifRes() loads and sizes a movie, and startGif() sets mIsRun, without which nothing is drawn,
 * including after a re-attach.
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * GifView是一个用来显示Gif动画的控件，支持按控件大小缩放Gif。
 */
public class GifView extends View {

    private Movie mMovie; // Movie对象

    private int mCurrentAnimationTime;
    private int mWidth;
    private int mHeight;
    private int mWidthMovie;
    private int mHeightMovie;

    private int mTime;
    private double mMovieStart; // 开始播放起始时间


    // 放大后的x轴比例
    private float mScaleX;
    // 放大后的y轴比例
    private float mScaleY;

    /**
     * Frame time from the previous update, or -1 for none. A new time that is not greater than it
     * means the position wrapped back to the start.
     */
    private int pre;
    private boolean mPaused = false;
    private boolean mIsRun; // run 标记
    private int DEFAULT_MOVIE_DURATION = 1000;
    private ArrayMap<Integer, Movie> mArrayMap = new ArrayMap<>();

    private OnGIFCompleteListener mListener;
    private boolean mIsComplete = false;
    private boolean mIsSwitch;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GifView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        this.mPaused = false;

        pre = -1;

        mScaleX = 1.0f;
        mScaleY = 1.0f;

        this.mIsSwitch = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private boolean mIsLoadComplete = false; //判断是否视图加载完毕

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsLoadComplete = false;
        mIsRun = false;
        if (mArrayMap != null)
            mArrayMap.clear();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsLoadComplete = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draws only while started, loaded, attached and visible. If any condition fails, no
        // invalidate() is queued and the frame loop stops.
        if (mIsRun && mMovie != null && mIsLoadComplete && getVisibility() == VISIBLE) {
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                // Skipping invalidate after completion leaves the last frame on screen.
                if (!mIsComplete)
                    invalidate();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // onDraw stops its redraw loop while the view is not VISIBLE, so this invalidate restarts
        // it when the view is shown again.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            this.mWidth = getWidth();
            this.mHeight = getHeight();
            // 按控件宽度与Gif宽度之比计算x轴缩放比例
            if (mWidth < mWidthMovie) {
                // Both branches give view size divided by GIF size. A 300 px view with a 150 px
                // GIF gives 2.0, and a 100 px view with a 200 px GIF gives 0.5. X and Y are scaled
                // separately, so the aspect ratio is not kept.
                this.mScaleX = (float) mWidth / (float) mWidthMovie;
            } else if (mWidth >= mWidthMovie) {
                this.mScaleX = 1f / ((float) mWidthMovie / (float) mWidth);
            }
            // 按控件高度与Gif高度之比计算y轴缩放比例
            if (mHeight < mHeightMovie) {
                this.mScaleY = (float) mHeight / (float) mHeightMovie;
            } else if (mHeight >= mHeightMovie) {
                this.mScaleY = 1f / ((float) mHeightMovie / (float) mHeight);
            }
        }
    }

    /**
     * 根据Gif尺寸计算缩放比例
     */
    private void initSize() {
        // Uses mWidth and mHeight from onSizeChanged. Before the first layout they are 0, which
        // gives a scale of 0 until onSizeChanged recomputes it.
        if (mMovie != null) {
            this.mWidthMovie = mMovie.width();
            this.mHeightMovie = mMovie.height();
            // 按控件宽度与Gif宽度之比计算x轴缩放比例
            if (mWidth < mWidthMovie) {
                this.mScaleX = (float) mWidth / (float) mWidthMovie;
            } else if (mWidth >= mWidthMovie) {
                this.mScaleX = 1f / ((float) mWidthMovie / (float) mWidth);
            }
            // 按控件高度与Gif高度之比计算y轴缩放比例
            if (mHeight < mHeightMovie) {
                this.mScaleY = (float) mHeight / (float) mHeightMovie;
            } else if (mHeight >= mHeightMovie) {
                this.mScaleY = 1f / ((float) mHeightMovie / (float) mHeight);
            }
        }
    }

    /**
     * 更新gif动画位置,时间计算
     */
    private void updateAnimationTime() {
        long now = android.os.SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        // A duration of 0 falls back to 1000 ms, so the modulo never divides by zero. For example,
        // 2500 ms elapsed with a 1000 ms GIF gives frame time 500.
        int dur = mMovie.duration();
        if (dur == 0) {
            dur = DEFAULT_MOVIE_DURATION;
        }
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
        mTime = mCurrentAnimationTime;


        // 如果只需要运行一遍，这里判定结束条件
        if (mIsSwitch && pre >= mTime) {
            mIsComplete = true;
            mCurrentAnimationTime = dur; // 让动画显示在末帧
            mMovieStart = 0;
            pre = -1;
            if (mListener != null)
                mListener.complete();
            return;
        } else if (!mIsSwitch && pre >= mTime) {

            if (mListener != null) {
                pre = -1;
                mListener.complete();
                mCurrentAnimationTime = dur;
            }
        }
        pre = mTime;
    }

    public void initGifMovie(ArrayMap<Integer, Movie> arrayMap) {
        if (arrayMap == null) throw new RuntimeException("movies is null.");

        mArrayMap.putAll(arrayMap);
    }

    /**
     * Set Gif source.
     *
     * @param mGifSource raw resource id of the gif.
     */
    public void setGifRes(int mGifSource) {
        // A running looping animation redraws every frame anyway. In single-run mode the loop may
        // have stopped at completion, so a redraw is requested here.
        gitRes(mGifSource);
        initSize();
        initState();
        updateAnimationTime();
        if (mIsSwitch) invalidate();
    }

    private void initState() {
        mCurrentAnimationTime = 0;
        mMovieStart = 0;
        mTime = 0;
        pre = -1;
        mIsComplete = false;
    }

    /**
     * A cache hit reuses the Movie. A miss decodes the raw resource, closes the stream even if
     * decoding throws, and stores the result under the id.
     */
    private void gitRes(int mGifSource) {
        Movie temp = mArrayMap.get(mGifSource);
        if (temp != null) {
            mMovie = temp;
        } else {
            InputStream is = getResources().openRawResource(mGifSource);
            try {
                mMovie = Movie.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            mArrayMap.put(mGifSource, mMovie);
        }
    }

    /**
     * 绘制Gif图片每一帧
     */
    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        canvas.scale(mScaleX, mScaleY);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * 是否只需要运行一遍，默认false
     */
    public void setIsRunOne(boolean op) {
        this.mIsSwitch = op;
    }

    public interface OnGIFCompleteListener {
        void complete();
    }

    public void setOnGIFCompleteListener(OnGIFCompleteListener listener) {
        this.mListener = listener;
    }

    public void startGif() {
        this.mPaused = false;
        initState();
        mIsRun = true;
        invalidate();
    }

    /**
     * Resuming leaves mMovieStart unchanged, so paused time counts as elapsed and playback jumps
     * ahead. onStart() restarts from the first frame instead.
     */
    public void pauseGif(boolean op) {
        if (op) {
            this.mPaused = true;
        } else {
            this.mPaused = false;
            invalidate();
        }
    }

    public void onStop() {
        this.mPaused = true;
    }

    public void onStart() {
        this.mPaused = false;
        initState();
        invalidate();
    }
}
