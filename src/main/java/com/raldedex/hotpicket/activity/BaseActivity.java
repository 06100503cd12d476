/*
 * Common base for the app's screens. Each screen is pushed onto the mutils UIManager under its
 * class in onCreate and popped in onDestroy. Subclasses supply initView and initData and call them
 * from their own onCreate.
 */
package com.raldedex.hotpicket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.mutils.utils.UIManager;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIManager.getInstance().pushActivity(getClass(), this);
    }

    @Override
    protected void onDestroy() {
        // Popped by class, the same key used when pushing in onCreate.
        UIManager.getInstance().popActivity(getClass());
        super.onDestroy();
    }

    protected abstract void initView();

    public abstract void initData();

    /** 当前是否有可用网络 */
    public boolean checkInternet() {
        return Utils.isNetValid(this);
    }

    public SheepTitle getTitleBar(int id) {
        return (SheepTitle) findViewById(id);
    }

    public Activity getActivity() {
        return this;
    }
}
