/*
 * Base activity for a custom toolbar with four slots, each addressed by an index: 0 for the left
 * icon, 1 for the title text, 2 for the middle region and 3 for the right icon. toolbar() finds
 * each view and passes it to initToolbar, which reads getToolbarStatus()[index] to show or hide
 * the slot. For adjustable slots, initToolbar applies the icon through switchIndex with before set
 * to true and installs a click listener that calls switchIndex with before set to false, which
 * reaches the clickToolbar hooks. Subclasses override the getters to choose icons, title and
 * visibility.
 */
package com.cydevex.woniuguanjia.activitys.base;

import android.content.res.Resources;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydevex.woniuguanjia.R;

/**
 * 左ImageView 文字 中间区域 右ImageView 的Toolbar
 */
public abstract class ToolbarActivity extends BaseActivity {
    private TextView mTevTitle;
    private ImageView mImvLeft;
    private ImageView mImvRight;
    private ImageView mImvMiddle;

    @Override
    public void toolbar(Toolbar toolbar) {
        super.toolbar(toolbar);
        mImvLeft = toolbar.findViewById(R.id.imvToolbarLeft);
        initToolbar(mImvLeft, true, 0);

        mTevTitle = toolbar.findViewById(R.id.tevToolbarText);
        initToolbar(mTevTitle, true, 1);

        mImvMiddle = toolbar.findViewById(R.id.imvToolbarMiddle);
        initToolbar(mImvMiddle, false, 2);

        mImvRight = toolbar.findViewById(R.id.imvToolbarRight);
        initToolbar(mImvRight, true, 3);

        // Turns off the action bar's home/up arrow, so only the custom left icon appears.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // A null or empty getToolbarText leaves the layout's own text.
        if (!TextUtils.isEmpty(getToolbarText())) {
            mTevTitle.setText(getToolbarText());
        }

    }

    /**
     * The middle view never gets a listener from initToolbar, so only three views are cleared.
     */
    private void clearListener() {
        if (mImvLeft != null) {
            mImvLeft.setOnClickListener(null);
        }
        if (mTevTitle != null) {
            mTevTitle.setOnClickListener(null);
        }
        if (mImvRight != null) {
            mImvRight.setOnClickListener(null);
        }
    }

    /**
     * 设置Toolbar上的文字
     *
     * @param text 文字内容
     */
    public void setToolBarText(String text) {
        // Ignored if called before toolbar() has found the title view.
        if (mTevTitle != null) {
            mTevTitle.setText(text);
        }

    }

    /**
     * 获取toolbar 左ImageView 前景图片
     *
     * @return drawableId = 0 不设置左ImageView图片
     */
    public int getToolbarLeftIconDrawableId() {
        return R.drawable.nav_back;
    }

    /**
     * 获取toolbar 右ImageView 前景图片ID 默认无
     *
     * @return drawableId = 0 不设置右ImageView图片
     */
    public int getToolbarRightIconDrawableId() {
        return 0;
    }

    /**
     * 获取toolbar 文字 默认无
     *
     * @return Text Or null，null或空时不设置文字
     */
    public String getToolbarText() {
        return null;
    }

    /**
     * new boolean[]{leftStatus, textStatus, middleStatus, rightStatus}
     * left image
     * text
     * middle region
     * right image
     *
     * @return boolean[]{true,true,false,false} default
     */
    public boolean[] getToolbarStatus() {
        return new boolean[]{true, true, false, false};
    }

    /**
     * @param view     imageView || textView
     * @param isAdjust 是否设置图片和点击事件
     */
    private void initToolbar(View view, boolean isAdjust, int index) {
        // The status array needs at least four entries because index 3 is read. Hidden slots keep
        // their space as INVISIBLE, except the middle one, which collapses to GONE.
        if (getToolbarStatus()[index]) {
            //处于显示状态
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            if (isAdjust) {
                switchIndex(view, index, true);
                //给控件设置响应事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchIndex(null, index, false);
                    }
                });
            }
        } else {
            //隐藏
            //id 0 represents left，1 represents text,2 represents 中区域，3 represents right
            view.setVisibility(index == 2 ? View.GONE : View.INVISIBLE);
        }
    }

    private void switchIndex(View view, int index, boolean before) {
        // With before true, the slot's icon is applied; with before false, its click hook is
        // dispatched. The title has no icon, and the middle slot does nothing in either phase.
        switch (index) {
            case 0:
                if (before) {
                    set(view, getToolbarLeftIconDrawableId());
                } else {
                    clickToolbarLeft();
                }
                break;
            case 1:
                if (!before) {
                    clickToolbarText();
                }
                break;
            case 2:
                break;
            case 3:
                if (before) {
                    set(view, getToolbarRightIconDrawableId());
                } else {
                    clickToolbarRight();
                }
                break;
        }
    }

    private void set(View view, int drawableId) {
        // An id of 0 leaves the layout's image unchanged; the cast relies on slots 0 and 3 being
        // ImageViews.
        if (drawableId != 0) {
            Resources resources = getResources();
            ((ImageView) view).setImageDrawable(resources.getDrawable(drawableId));
        }
    }

    /**
     * left image request event
     */
    public void clickToolbarLeft() {
    }

    /**
     * text request event
     */
    public void clickToolbarText() {
    }

    /**
     * right image request event
     */
    public void clickToolbarRight() {
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared before the superclass teardown.
        clearListener();
        super.onDestroy();
    }
}
