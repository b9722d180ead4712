/*
 * Static loading card: a centred panel with the R.drawable.custom_dialog background, holding a
 * spinner above white text that asks the user to long-press the key button until it flashes purple
 * and then wait for the configuration result. It has no state or API beyond construction and
 * consumes every touch that reaches it.
 */
package com.cydevex.woniuguanjia.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;

public class CustomDialogView extends LinearLayout {
    public CustomDialogView(Context context) {
        this(context, null);
    }

    public CustomDialogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.setGravity(Gravity.CENTER);
        // The 70 padding and the 190 panel height are raw pixels, so their size on screen changes
        // with screen density.
        this.setPadding(70, 0, 70, 0);
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 190);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.custom_dialog));
        linearLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // The plain setTextSize(float) overload takes the value in sp.
        textView.setTextSize(13);
        textView.setGravity(Gravity.CENTER);
        textView.setText("长按钥匙按钮使其闪烁紫灯后等待配置结果");
        linearLayout.addView(progressBar);
        linearLayout.addView(textView);
        this.addView(linearLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views behind the card can't be tapped while it
        // is showing.
        return true;
    }
}
