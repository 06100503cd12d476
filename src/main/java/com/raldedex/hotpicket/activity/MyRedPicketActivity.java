/*
 * Shows a paged, pull-to-refresh list of red packets: the ones the user sent when the Intent
 * action is "my_send", otherwise the ones the user grabbed. onCreate stores the action in comeflag
 * before initView, so the title, row text and click target can all branch on it; initData then
 * gets a token and loads the current page. nowPager is shared between the refresh listener and the
 * response handlers. Pulling down resets it to 1 and replaces the list, pulling up increments it
 * and appends, and an empty page, a parse error or a failed request rolls the increment back.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.TokenBack;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

public class MyRedPicketActivity extends BaseActivity {

	ListView listView;
	PullToRefreshListView refreshListView;
	
	CommonAdapter<RedPicketEntity> adapter;
	
	String comeflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_redpicket);
		// Any other action, or none, leaves comeflag null or different, which selects
		// grabbed-packets mode in every branch below.
		if(getIntent().getAction()!=null) comeflag=getIntent().getAction();
		// initView must run after comeflag is set, because the title and the row binding read it.
		initView();
		initData();
	}
	

	@Override
	protected void initView() {
		SheepTitle title=getTitleBar(R.id.title);
		if(comeflag!=null&&comeflag.equalsIgnoreCase("my_send")){
			title.setTitleText("我发的红包");
		}else{
			title.setTitleText("抢到的红包");
		}	
		title.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		refreshListView=(PullToRefreshListView) findViewById(R.id.left_list);
		listView=refreshListView.getRefreshableView();
		adapter=new CommonAdapter<RedPicketEntity>(getActivity(),R.layout.item_my_redpicket_fragment) {

			@Override
			public void convert(ViewHolder holder, RedPicketEntity item) {
				// Only sender type "1" makes the iv_qiye marker visible.
				if("1".equals(item.getSendmType())){
					holder.setViewVisablity(R.id.iv_qiye,1);
				}
				holder.setRoundImageByUrl(R.id.user_head,item.getSendHead());
				if("my_send".equalsIgnoreCase(comeflag)){
					holder.setText(R.id.content, "给大家发红包");
					holder.setText(R.id.num, item.getBagprice());
				}else{
					holder.setText(R.id.content, "我抢到的红包");
					holder.setText(R.id.num,item.getBagprice());
				}
				// Shows grabbed over total, e.g. grabcount 3 and bagcount 10 give "已领取 3/10".
				holder.setText(R.id.count_num, "已领取 "+item.getGrabcount()+"/"+item.getBagcount());
				
				holder.setText(R.id.status, item.getGrabprice()+"/"+item.getBagprice()+"元");
				holder.setText(R.id.time, item.getDate());
			}

			
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// Position 0 is skipped and every other position maps to adapter index position-1,
			// treating row 0 of the refreshable list as a header, so position 1 opens item 0.
			if(position>0){
				if(comeflag!=null&&comeflag.equalsIgnoreCase("my_send")){
					Intent intent=new Intent(MyRedPicketActivity.this,RedPackageDetailActivity.class);
					intent.putExtra("item", adapter.getItem(position-1));
					intent.putExtra("mType", adapter.getItem(position-1).getmType());
					intent.putExtra("string", "红包金额");
					Log.v("sssssss", adapter.getItem(position-1).getmType()+"sssss");
					if(comeflag!=null&&comeflag.equalsIgnoreCase("not_my_send")){
						intent.putExtra("type", 1);
					}
					startActivity(intent);
				}else{
					// Grabbed mode passes bagID, which RedDetail sends to the server to load the
					// packet, and the sender type as mType.
					Intent intent=new Intent(MyRedPicketActivity.this,RedDetail.class);
					intent.putExtra("item", adapter.getItem(position-1));
					intent.putExtra("bagID", adapter.getItem(position-1).getRedBagID());
					intent.putExtra("mType", adapter.getItem(position-1).getSendmType());
					intent.putExtra("string", "红包金额");
					if(comeflag!=null&&comeflag.equalsIgnoreCase("not_my_send")){
					intent.putExtra("type", 1);	
					}
					startActivity(intent);
				}
			}
				
			}
		});
		
		listView.setAdapter(adapter);
		
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				nowPager=1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				nowPager++;
				initData();
			}
		});
	}

	@Override
	public void initData() {
		// The token arrives asynchronously, so the actual page request is issued from the callback
		// through initData(String).
		LoginUtils.getInstance().requestToken(getActivity(), new TokenBack() {
			
			@Override
			public void onTokenBack(String token) {
				initData(token);
			}
		});
	}
	/**
	 * One-based page index sent as pageindex; the page size is fixed at 10.
	 */
	int nowPager=1;
	
	public void initData(String token){
		RequestParams params=new RequestParams();
		String url;
		// The two modes call different endpoints with different parameter names; only the
		// sent-list request carries the token as scode, and both use the application token as the
		// user id.
		if("my_send".equalsIgnoreCase(comeflag)){
			url="http://203.0.113.10/Interface/getRedBayList.aspx";
			params.put("pagesize", 10);
			params.put("pageindex", nowPager);
			params.put("userID", MyApplication.getInstance().getToken());
			params.put("TypeID", 0);
			params.put("Uid", MyApplication.getInstance().getToken());
			params.put("scode", token);
		}else{	
			url="http://203.0.113.10/Interface/getMygrabRedBag.aspx";
			params.put("uid", MyApplication.getInstance().getToken());
			params.put("pagesize", 10);
			params.put("pageindex", nowPager);
		}
		HttpClients.get(getActivity(),url , params,new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				try {
					BaseBean base = JSON.parseObject(responseString,
							BaseBean.class);
					if (!TextUtils.isEmpty(responseString)){		
					if(base.isStatus()){
					
						Log.e("qqqqqqqq", responseString);
						JSONArray array=JSONObject.parseObject(responseString).getJSONArray("data");
						if(array.size()>0){
							// Page 1 replaces the adapter data, so a pull-down discards earlier
							// pages; later pages are appended.
							if(nowPager>1){
								adapter.addmDatas(JSONArray.parseArray(array.toJSONString(),RedPicketEntity.class));
							}else{
								adapter.setmDatas(JSONArray.parseArray(array.toJSONString(),RedPicketEntity.class));
							}
						}else{
							// Rolling back an empty page means the next pull-up asks for the same
							// page again, e.g. an empty page 3 sets nowPager back to 2 and the
							// next pull-up requests 3.
							if(nowPager>1)nowPager--;
						}
					}else{						
						// A false status carrying the no-data message stays silent; any other
						// message is shown as a toast.
						if(!"未找到任何数据".equals(base.getMsg()))
						Toast.makeText(MyRedPicketActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
					}	
					}else if(nowPager>1)nowPager--;
				} catch (Exception e) {
					e.printStackTrace();
					// A parse failure also rolls the page back so the page is retried later.
					if(nowPager>1)nowPager--;
				}
				// Reached on every path of onSuccess, because the catch swallows exceptions, so
				// the refresh indicator always stops.
				refreshListView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.v("qqqqqqqq", "shibai");
				// A failed request rolls back the page and stops the indicator in the same way as
				// an empty page.
				if(nowPager>1)nowPager--;
				refreshListView.onRefreshComplete();
			}
		});
	}
	
}
