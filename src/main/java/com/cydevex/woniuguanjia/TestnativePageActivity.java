/*
 * Builds its view in code: a FrameLayout holding a black 30-size label 300 px tall. Tapping the
 * label returns an Intent with a "respond" extra and closes the page.
 */
package com.cydevex.woniuguanjia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TestnativePageActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout linearLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        linearLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,300));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("respond","我是原生页面");
                // Passes SmartLockModule.REQUEST_CODE as the result code rather than RESULT_OK.
                // SmartLockModule.onActivityResult ignores the result code and only checks the
                // request code and the extra.
                setResult(SmartLockModule.REQUEST_CODE,intent);
                finish();
            }
        });
        setContentView(linearLayout);

    }
}
