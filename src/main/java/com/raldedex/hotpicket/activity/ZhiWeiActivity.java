/*
 * List screen with two modes chosen by the flag extra. Normally it fetches jobs (TypeID 2) and
 * saves the picked one as edit type 8. With flag "TradeActivity" it fetches industries (TypeID 1),
 * lists the children of the industryId extra, and saves parent and child as edit type 4. After a
 * successful save it posts a workareactivity event, then closes the screens registered with
 * MyApplication, itself included.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.TradeInfo;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.entity.tradeInfoOne;
import com.raldedex.hotpicket.entity.tradeInfoTwo;
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 职位选择；从 TradeActivity 的“更多”进入时（flag 为 "TradeActivity"）列出该行业的全部子行业。
 */
public class ZhiWeiActivity extends BaseActivity implements MyApplication.CloseMe {
	private SheepTitle mTitleBar = null;
	ListView listView;
	CommonAdapter<tradeInfoTwo> lvAdapter;

	/** 一级行业ID（从行业页进入时） */
	private String industryId;
	private String title_text;
	/**
	 * True only when the flag extra equals "TradeActivity"; a missing flag gives false. It drives
	 * the title, the request TypeID, how items are built and which edit type is saved.
	 */
	private boolean fromTrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiwei);
		industryId = getIntent().getStringExtra("industryId");
		title_text = getIntent().getStringExtra("text");
		fromTrade = "TradeActivity".equals(getIntent().getStringExtra("flag"));
		// Registered so that a successful save closes every screen still registered, this one
		// included; notifyCloseMe then empties the list.
		MyApplication.getInstance().addCloseMeHistory(this);

		setTitleBar();
		initView();
		// initAdapter needs listView from initView, and initData needs lvAdapter, so these calls
		// must keep this order.
		initAdapter();
		initData();
	}

	private void initAdapter() {
		lvAdapter = new CommonAdapter<tradeInfoTwo>(this, R.layout.item_activity_zhiwei) {
			@Override
			public void convert(ViewHolder helper, tradeInfoTwo item) {
				helper.setText(R.id.id_textview, item.getIndustry());
			}
		};
		listView.setAdapter(lvAdapter);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tradeInfoTwo item = lvAdapter.getItem(position);
				if (fromTrade) {
					// Industry mode sends the parent industryId as Value1 and the picked child's
					// ID as Value2.
					saveData(4, industryId, item.getIndustryID());
				} else {
					// Job mode sends only the picked job's ID, and Value2 is null.
					saveData(8, item.getIndustryID(), null);
				}
			}
		});
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		// 1：行业（取其子行业），2：职位
		params.put("TypeID", fromTrade ? 1 : 2);
		String url = "http://203.0.113.10/Interface/getIndustryDirection.aspx";
		HttpClients.get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				TradeInfo tradeInfo = JSONObject.parseObject(responseString, TradeInfo.class);
				if (tradeInfo.isStatus()) {
					lvAdapter.setmDatas(toItems(tradeInfo.getData()));
				} else {
					MyApplication.getInstance().showShortToast(tradeInfo.getMsg());
				}
			}
		});
	}

	/** 职位：每个一级项即一项；行业：取 industryId 的子行业 */
	private ArrayList<tradeInfoTwo> toItems(ArrayList<tradeInfoOne> data) {
		// Example: with fromTrade false and data [A, B], the result holds copies of A's and B's
		// name and ID. With fromTrade true and industryId equal to B's ID, the result is B's
		// children only; if no top item matches, the list is empty.
		ArrayList<tradeInfoTwo> items = new ArrayList<tradeInfoTwo>();
		for (tradeInfoOne one : data) {
			if (!fromTrade) {
				tradeInfoTwo two = new tradeInfoTwo();
				two.setIndustry(one.getIndustry());
				two.setIndustryID(one.getIndustryID());
				items.add(two);
			} else if (one.getIndustryID().equals(industryId)) {
				items.addAll(one.getIndustry_child());
			}
		}
		return items;
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		// In industry mode the title is the text extra passed by the caller.
		mTitleBar.setTitleText(fromTrade ? title_text : "职位");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void saveData(int type, String value1, String value2) {
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("TypeID", type);
		params.put("Value1", value1);
		params.put("Value2", value2);
		String url = "http://203.0.113.20:8013/Interface/editUserInfo.aspx";
		HttpClients.post(getActivity(), url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
				if (userInfo.isStatus()) {
					MyApplication.getInstance().showShortToast("修改成功");
					// Posted before closing, so PersonalMessageActivity, which is registered on
					// EventBus, fetches the user info again.
					EventBus.getDefault().post(new CommonEvents("workareactivity", "1"));
					// Closes every screen still registered, this one included, and empties the
					// list.
					MyApplication.getInstance().notifyCloseMe();
					finish();
				} else {
					MyApplication.getInstance().showShortToast("修改失败");
				}
			}
		});
	}

	@Override
	public void closeMe() {
		// Called from MyApplication.notifyCloseMe after a save succeeds.
		finish();
	}
}
