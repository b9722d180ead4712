/*
 * Opens a fixed web page in an external viewer through an ACTION_VIEW intent as soon as initView
 * runs, then finishes itself. Its own layout is therefore shown only briefly, and returning from
 * the viewer does not land back on this screen.
 */
package com.cydevex.woniuguanjia.activitys;

import android.content.Intent;
import android.net.Uri;

import com.cydevex.woniuguanjia.R;
import com.cydevex.woniuguanjia.activitys.base.ToolbarActivity;

public class AboutSnailActivity extends ToolbarActivity {
    @Override
    public int view() {
        return R.layout.activity_snail;
    }

    @Override
    public void initView() {
        Uri url = Uri.parse("http://www.vendor-home.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
        finish();
    }


    @Override
    public void initData() {

    }

    @Override
    public void clickToolbarLeft() {
        finish();
    }

    @Override
    public String getToolbarText() {
        return "关于蜗牛";
    }
}
