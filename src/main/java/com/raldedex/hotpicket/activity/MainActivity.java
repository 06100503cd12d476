/*
 * Guide screen with one start image. When launched normally, a click opens LoginActivity and
 * finishes. When launched with the action "setting", a click only finishes and returns to the
 * caller.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldedex.hotpicket.R;

/**
 * 引导页：启动时进入登录页；从设置页（action "setting"）打开时点击只关闭本页
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    protected void initView() {
        // Read once while the view is set up; the click listener captures this value.
        final boolean fromSetting = "setting".equals(getIntent().getAction());
        findViewById(R.id.id_guide_start_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromSetting) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                // Runs in both cases, so the guide does not stay on the back stack.
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
