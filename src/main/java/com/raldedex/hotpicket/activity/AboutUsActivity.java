/*
 * Shows the version screen: a title bar whose left back icon closes the activity, and one text
 * line joining the fixed app name with whatever Utils.getAppInfo returns for this context.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		initView();
	}

	protected void initView() {
		SheepTitle title = getTitleBar(R.id.title);
		title.setTitleText("版本信息");
		title.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_about = (TextView) findViewById(R.id.tv_about);

		// BoardActivity compares this same getAppInfo value with the server's editcode as the app
		// version, so this line shows that version string.
		tv_about.setText("人人红包 " + Utils.getAppInfo(this));

	}

	public void initData() {
	}
}
