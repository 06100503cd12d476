/*
 * Shows one notice or help entry. The isHtml extra picks the title, and the id extra is sent to
 * the backend. The remark field of the first item in the returned data array is rendered in the
 * WebView as HTML. The WebView is looked up in onCreate before initView and initData run, so it is
 * set before the request is started.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

/**
 * 公告详情 / 帮助详情：按id取内容，以Html显示
 */
public class HelpContentActivity extends BaseActivity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webView = (WebView) findViewById(R.id.m_webview);
		initView();
		initData();
	}

	@Override
	protected void initView() {
		SheepTitle title = this.getTitleBar(R.id.top_panel);
		// A missing isHtml extra defaults to false, which gives the help title.
		if (getIntent().getBooleanExtra("isHtml", false)) {
			title.setTitleText("公告详情");
		} else {
			title.setTitleText("帮助详情");
		}
		title.setLeftImageAndClick(R.drawable.back_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpContentActivity.this.finish();
			}
		});
	}

	@Override
	public void initData() {
		HttpClients.get(this, "http://203.0.113.1/Interface/GetSystemMsgInfo.aspx", new RequestParams("id", getIntent().getStringExtra("id")), new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				JSONArray array = JSONObject.parseObject(content).getJSONArray("data");
				// Loaded with a null base URL and a null history URL, with the content treated as
				// UTF-8 HTML.
				webView.loadDataWithBaseURL(null, array.getJSONObject(0).getString("remark"),
						"text/html", "utf-8", null);
			}
		});
	}

}
