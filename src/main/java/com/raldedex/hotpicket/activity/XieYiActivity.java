/*
 * User-agreement screen: a title bar whose back button finishes the screen, and a TextView that
 * scrolls its own text. It loads no data, so initData is empty and onCreate calls only initView.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.views.SheepTitle;

/**
 * 用户协议
 */
public class XieYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xieyi);
        initView();
    }

    @Override
    protected void initView() {
        SheepTitle title = getTitleBar(R.id.mt_bar_layout);
        title.setTitleText("用户协议");
        title.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView id_xieyi_tv = (TextView) findViewById(R.id.id_xieyi_tv);
        // Lets the agreement text scroll inside the TextView itself when it is longer than the
        // view.
        id_xieyi_tv.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void initData() {

    }
}
