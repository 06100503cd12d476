/*
 * Paged message list with two modes chosen by the intent action. "sysmessage" shows system
 * notifications (TypeID 1); any other action shows help entries (TypeID 2) with the search bar
 * visible. initData requests page nowPager with 10 items and optional search text. On success it
 * replaces the adapter data for page 1 or appends it for later pages. Tapping a row opens the
 * matching detail screen with the entity and its id.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.MessageEntity;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

public class SysmessageActivity extends BaseActivity {
	
	ListView listView;
	CommonAdapter<MessageEntity> adapter;
	PullToRefreshListView refreshListView;
	EditText searchEdit;
	/**
	 * 1-based page index sent as pageindex. It is stepped back on failure or on an empty result,
	 * but only while above 1, so it never drops below 1.
	 */
	int nowPager = 1;// 当前页
	String comeflag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		Intent intent = getIntent();
		// Null when launched without an action; every mode check null-guards first, so null means
		// help mode.
		comeflag = intent.getAction();
		initView();
		initData();
	}
	@Override
	protected void initView() {
		SheepTitle title = this.getTitleBar(R.id.title);
		if(comeflag!=null&&comeflag.equalsIgnoreCase("sysmessage")){
			title.setTitleText("系统通知");
		}else{
			title.setTitleText("帮助");
			// The search bar is shown only in help mode.
			findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
			
		}
		title.setLeftImageAndClick(R.drawable.back_white,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SysmessageActivity.this.finish();
					}
				});
		refreshListView = (PullToRefreshListView)findViewById(R.id.left_list);
		// The adapter goes on the inner ListView that the pull-to-refresh wrapper exposes.
		listView = refreshListView.getRefreshableView();
		adapter = new CommonAdapter<MessageEntity>(this, R.layout.item_system_message){

			@Override
			public void convert(ViewHolder helper, MessageEntity item) {
				 helper.setText(R.id.content, item.getTitle());
				 helper.setText(R.id.time, item.getDate());
			}
			 
		 };
		listView.setAdapter(adapter);
		findViewById(R.id.search_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Re-runs the request with the current page and search text.
				initData();
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(comeflag!=null&&comeflag.equalsIgnoreCase("sysmessage")){
					Intent intent = new Intent(SysmessageActivity.this,SystemMessageContentActivity.class);
					// position is offset by one for the header row the pull-to-refresh list places
					// at position 0, so tapping position 1 opens adapter item 0.
					intent.putExtra("message", adapter.getItem(position-1));
					intent.putExtra("id", adapter.getItem(position-1).getId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(SysmessageActivity.this,HelpContentActivity.class);
					intent.putExtra("message", adapter.getItem(position-1));
					intent.putExtra("id", adapter.getItem(position-1).getId());
					startActivity(intent);
				}
			}
		});
		// initData reads searchEdit, so initView must run before it, as onCreate does.
		searchEdit = (EditText)findViewById(R.id.search_edit);
	}
	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		params.put("pagesize", 10);
		params.put("pageindex", nowPager);
		if(comeflag!=null&&comeflag.equalsIgnoreCase("sysmessage")){
			params.put("TypeID", 1);
		}else{
			params.put("TypeID", 2);
		}
		// The search param is sent only when the field is non-empty.
		if(!TextUtils.isEmpty(searchEdit.getText().toString())){
			params.put("search", searchEdit.getText().toString());
		}
		HttpClients.get(this, "http://203.0.113.1/Interface/GetSystemMsgList.aspx", params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Steps the page back and stops the refresh spinner so the same page can be
				// requested again.
				if(nowPager>1)
					nowPager--;
				refreshListView.onRefreshComplete();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// An empty body skips parsing but still completes the refresh below.
				if(!TextUtils.isEmpty(content)){
					JSONArray messageArray = JSONObject.parseObject(content)
				    		.getJSONArray("data");
					if(messageArray.size()>0){
						if(nowPager>1){
							// Re-serialises the array and parses it into a MessageEntity list.
							adapter.addmDatas(JSONArray.parseArray(messageArray.toJSONString(), MessageEntity.class));
						}else{
							adapter.setmDatas(JSONArray.parseArray(messageArray.toJSONString(), MessageEntity.class));
						}
					}else{
						// An empty result on page 1 leaves the current list as it is and only
						// shows the not-found toast.
						if(nowPager>1)
							nowPager--;
						Toast.makeText(SysmessageActivity.this, "未找到相关信息", Toast.LENGTH_SHORT).show();
					}
				}
				refreshListView.onRefreshComplete();
			}
		});
	}
}
