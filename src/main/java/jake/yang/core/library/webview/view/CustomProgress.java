/*
 * Horizontal bar drawn as two round-capped lines: a background line across the width and a
 * progress line from the left edge to x. setProgress turns a value into a percentage and an end
 * pixel, tells the listener and asks for a redraw. Attach and detach toggle a flag that makes
 * setProgress ignore values while the view is off the window.
 */
package jake.yang.core.library.webview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * jake.yang.core.library.webview.view
 * <p/>
 * 自定义一个进度条
 */
public class CustomProgress extends View {
    /**
     * Used both as the stroke width and as the fixed measured height.
     */
    private int height = 6;
    private int width;
    private float left = 0;
    private float top = 0;
    /**
     * Zero is a fully transparent color, so the background line is invisible until setup(color,
     * bg) gives it one.
     */
    private int colorBg = 0;
    private int progressColor = Color.parseColor("#FF4081");
    /**
     * End pixel of the progress line, worked out in setProgress.
     */
    private int x = 0;
    private int maxProgress = 100;
    /**
     * Progress as a percentage of maxProgress; onDraw compares it to 100.
     */
    private int showTextProgress = 0;
    private boolean isDestroy = false;
    public OnProgressChangedListener listener;
    private Paint paint = new Paint();

    public CustomProgress(Context ct) {
        this(ct, null);
    }

    public CustomProgress(Context ct, AttributeSet attrs) {
        this(ct, attrs, 0);
    }

    public CustomProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec while the height ignores it, so the bar is always
        // height pixels tall.
        width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void init() {
        showTextProgress = 0;
        paint.setAntiAlias(true);
        paint.setStrokeWidth(height);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(colorBg);
        // Both lines run along the vertical middle; with the default height 6, top + height / 2 is
        // 3.
        canvas.drawLine(left, top + height / 2, width - left, top + height / 2, paint);
        paint.setColor(progressColor);
        canvas.drawLine(left, top + height / 2, x, top + height / 2, paint);
        if (listener != null) {
            // Fires on every redraw while the bar stands at 100, so onComplete can arrive more
            // than once.
            if (showTextProgress == 100) {
                listener.onComplete();
            }
        }
    }

    public void setProgress(int progress) {
        if (isDestroy) {
            return;
        }
        // Only values above the maximum are clamped; negative values pass through.
        if (progress >= maxProgress) {
            progress = maxProgress;
        }
        // With maxProgress 100, width 500, left 0 and progress 40, the percentage is 40 and x is
        // 40 * 500 / 100 = 200. A maxProgress of zero makes this integer division throw.
        showTextProgress = progress * 100 / maxProgress;
        x = (int) (left + progress * (width - 2.0f * left) / maxProgress);
        if (listener != null) {
            listener.onProgress(progress);
        }
        postInvalidate();
    }

    public CustomProgress setup(int progressColor) {
        this.progressColor = progressColor;
        // init is called again so the paint's stroke follows the current height.
        init();
        return this;
    }

    public CustomProgress setup(int progressColor, int bgColor) {
        this.progressColor = progressColor;
        colorBg = bgColor;
        init();
        return this;
    }

    public CustomProgress setProgressMax(int maxProgress) {
        this.maxProgress = maxProgress;
        init();
        return this;
    }

    public CustomProgress setProgressHeight(int heightProgress) {
        this.height = heightProgress;
        init();
        // The measured height changes, so the view must be measured again.
        requestLayout();
        return this;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener mListener) {
        listener = mListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDestroy = true;
        if (listener != null) {
            listener.onDetachedFromWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isDestroy = false;
        if (listener != null) {
            listener.onAttachedToWindow();
        }
    }

    /**
     * Empty implementations, so a subclass overrides only the events it needs.
     */
    public static class OnProgressChangedListenerImpl implements OnProgressChangedListener {
        @Override
        public void onProgress(int result) {

        }

        @Override
        public void onAttachedToWindow() {

        }

        @Override
        public void onDetachedFromWindow() {

        }

        @Override
        public void onComplete() {

        }

    }

    private interface OnProgressChangedListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();

        void onComplete();

        void onProgress(int result);
    }

}
