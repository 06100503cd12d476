/*
 * Shows the user's withdrawal requests as a paged, pull-to-refresh list split across two tabs. The
 * two tab images and both pull gestures set typeID and pageCount and then call initData, which
 * sends the user token, the tab's type and the page to the server. The reply either replaces the
 * rows (page 1) or appends to them (later pages), and pageCount is rolled back when a later page
 * fails or comes back empty, so the next pull-up asks for that page again. isLeft remembers the
 * active tab so a pull reloads it.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.raldedex.hotpicket.entity.MoneyListEntity;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MoneyListActivity extends BaseActivity {

	PullToRefreshListView refreshListView;
	ListView listView;
	CommonAdapter<MoneyListEntity> adapter;
	/**
	 * Rows requested per page, sent as pagesize.
	 */
	int pageSize = 10;
	/**
	 * 1-based page sent as pageindex; at 1 the reply replaces the list instead of extending it.
	 */
	int pageCount = 1;
	/**
	 * 0 for the left tab, 1 for the right.
	 */
	int typeID =0;
	private SheepTitle mTitleBar = null;
	
	ImageView money_btn_1,money_btn_2;
	boolean isLeft = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_list);
		setTitleBar();
		initView();
		initData();
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("提现列表");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	protected void initView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.money_list);
		listView = refreshListView.getRefreshableView();
		
		money_btn_1 = (ImageView) findViewById(R.id.money_btn_1);
		money_btn_2 = (ImageView) findViewById(R.id.money_btn_2);

		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// typeID is recomputed from isLeft so a pull always reloads the active
						// tab; pull-down restarts at page 1.
						if (isLeft) {
							typeID =0;
						}else{
							typeID =1;
						}
						pageCount = 1;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (isLeft) {
							typeID =0;
						}else{
							typeID =1;
						}
						// Advances before the request; the handler undoes it on failure or an
						// empty page. Example: at page 2 a pull-up asks for page 3, and an empty
						// reply sets pageCount back to 2.
						pageCount++;
						initData();
					}

				});

		adapter = new CommonAdapter<MoneyListEntity>(getActivity(),R.layout.item_money_list) {

			@Override
			public void convert(ViewHolder helper, MoneyListEntity item) {
				
				helper.setRoundImageByUrl(R.id.icon, item.getHead());
				helper.setText(R.id.bank_hao, item.getShowText());
				helper.setText(R.id.num, item.getPrice());
				helper.setText(R.id.time, item.getDate());
				// Sets a two-way label first; the chain below then sets text and color for "0",
				// "1" and "2", and any other status keeps this label.
				helper.setText(R.id.bank_status, item.getStatus().equals("0") ? "审核中" : "已受理");
				
				TextView statusTv = (TextView) helper.getView(R.id.bank_status);
				if (item.getStatus().equals("0")) {
					statusTv.setTextColor(getResources().getColor(R.color.e61214));
					helper.setText(R.id.bank_status, "审核中");
				} else if (item.getStatus().equals("1")) {
					statusTv.setTextColor(getResources().getColor(R.color.searchresult_location));
					helper.setText(R.id.bank_status, "已受理");
				}else if (item.getStatus().equals("2")) {
					statusTv.setTextColor(getResources().getColor(R.color.searchresult_location));
					helper.setText(R.id.bank_status, "已返还");
				}
				
			}
		};		
		
		listView.setAdapter(adapter);
		
		money_btn_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swapping both backgrounds marks the left tab active; resetting to page 1 makes
				// the reply replace the other tab's rows.
				money_btn_1.setBackgroundResource(R.drawable.tx_12);
				money_btn_2.setBackgroundResource(R.drawable.tx_14);
				isLeft = true;
				
				typeID =0;
				pageCount = 1;
				initData();
				
			}
		});
		
		money_btn_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				money_btn_1.setBackgroundResource(R.drawable.tx_13);
				money_btn_2.setBackgroundResource(R.drawable.tx_15);
				
				isLeft = false;
				
				typeID=1;
				pageCount = 1;
				initData();
			}
		});
		
	}

	
	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("typeID", typeID);
		params.put("pagesize", pageSize);
		params.put("pageindex", pageCount);
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getCashApply.aspx", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Undo the pull-up increment so the failed page is asked for again; page 1
						// is never lowered to 0.
						if (pageCount > 1) {
							pageCount--;
						}
						refreshListView.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (responseString != null) {
							JSONArray array = JSONObject.parseObject(
									responseString).getJSONArray("data");
							if (array.size() > 0) {
								// Later pages append to the rows already shown, page 1 replaces
								// them.
								if (pageCount > 1) {
									adapter.addmDatas(JSONArray.parseArray(array.toJSONString(), MoneyListEntity.class));
								} else {
									adapter.setmDatas(JSONArray.parseArray(array.toJSONString(), MoneyListEntity.class));
								}
							} else {
								List<MoneyListEntity> list = new ArrayList<MoneyListEntity>();
								// An empty page 1 clears the list; an empty later page only undoes
								// the increment and keeps the existing rows.
								if (pageCount > 1) {
									pageCount--;
								} else if (pageCount == 1) {
									adapter.setmDatas(list);
								}
								Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
							}
						}
						// Stops the refresh indicator whether or not rows were added.
						refreshListView.onRefreshComplete();
					}
				});
	}
	
}
