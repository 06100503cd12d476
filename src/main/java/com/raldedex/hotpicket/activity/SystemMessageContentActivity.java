/*
 * Shows one system message. initData fetches it by the "id" extra and passes the "remark" HTML of
 * the first data element to setHtml. setHtml converts the HTML on a background thread, downloading
 * each image in a blocking call, and posts the resulting Spanned to handler, which sets it on the
 * TextView.
 */
package com.raldedex.hotpicket.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.mato.sdk.instrumentation.HttpInstrumentation;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;

public class SystemMessageContentActivity extends BaseActivity {

	Handler handler ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_content);
		final TextView messageContent = ((TextView) findViewById(R.id.message_content));
		// Makes links in the rendered HTML clickable.
		messageContent.setMovementMethod(LinkMovementMethod.getInstance());  
		initView();
		initData();
		// Built on the main thread, so handleMessage runs on the UI thread; this is the only place
		// the text is set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				messageContent.setText((CharSequence) msg.obj);
			}
		};
		
	}

	@Override
	protected void initView() {
		SheepTitle title = this.getTitleBar(R.id.title);
		title.setTitleText("通知详情");
		title.setLeftImageAndClick(R.drawable.back_white, new OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemMessageContentActivity.this.finish();
			}
		});

	}
	
	/**
	 * 使用Html将字符串解析为图片
	 * @param showString
	 */
	void setHtml(final String showString) {
		// A worker thread is used because ImageGetter opens network streams for each image.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Html.ImageGetter imgGetter = new Html.ImageGetter() {
					@Override
					public Drawable getDrawable(String source) {
						Drawable drawable = null;
						try {
							URL url = new URL(source);
							InputStream in = HttpInstrumentation.openStream(url);
							drawable = Drawable.createFromStream(in, null);
							in.close();
							if (drawable != null) {
								// Scales to screen width while keeping the aspect ratio,
								// multiplying before dividing: a 400x200 image on a 1080-wide
								// screen gets bounds 1080 x 540 (200*1080/400).
								drawable.setBounds(0, 0, Utils.getScreen_width(),	drawable
										.getIntrinsicHeight()
										* Utils.getScreen_width()
										/ drawable.getIntrinsicWidth());
							}
						} // Create Drawable from Stream
						catch (IOException e) {
							// On IOException the getter returns a null drawable for that image.
							e.printStackTrace();
						}
						return drawable;
					}
				};
				Message msg = Message.obtain();
				msg.obj = Html
						.fromHtml(showString, imgGetter, null);
				handler.sendMessage(msg);
			}
		});
		t.start();

	}

	@Override
	public void initData() {
		// The id extra, set by SysmessageActivity from the entity id, is sent as the "id" request
		// param.
		HttpClients.get(this, "http://203.0.113.1/Interface/GetSystemMsgInfo.aspx", new RequestParams("id",getIntent().getStringExtra("id")),new TextHttpResponseHandler() {
			
			// Failures are ignored, so the content view stays empty.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if(!TextUtils.isEmpty(content)){
					// Only the first data element's remark is shown; an empty body or empty array
					// leaves the view blank.
					if(JSONObject.parseObject(content)
				    		.getJSONArray("data").size()>0){
						setHtml(JSONObject.parseObject(content)
				    		.getJSONArray("data").getJSONObject(0).getString("remark"));
					}
				}
			}
		});
	}

}
