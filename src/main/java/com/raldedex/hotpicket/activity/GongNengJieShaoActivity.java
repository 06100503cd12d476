/*
 * Feature-introduction screen: a title bar whose back button finishes the screen, and a WebView
 * that loads the bundled asset page gnjs.html. onCreate calls initView before initData, because
 * initData loads the page into the WebView that initView looks up.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.views.SheepTitle;

/**
 * 功能介绍：显示随应用发布的页面
 */
public class GongNengJieShaoActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gnjs);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		SheepTitle title = this.getTitleBar(R.id.title);
		title.setTitleText("功能介绍");
		title.setLeftImageAndClick(R.drawable.back_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				GongNengJieShaoActivity.this.finish();
			}
		});
		webView = (WebView) findViewById(R.id.my_webview);
	}

	@Override
	public void initData() {
		webView.loadUrl("file:///android_asset/gnjs.html");
	}

}
