/*
 * Shows top-level industries, each with up to three sub-industry labels, loaded from the server
 * when the screen opens. Tapping a label stores the parent and sub-industry IDs in activity fields
 * and re-renders the list so that label is highlighted. The title bar's right button posts those
 * two IDs to the user-info endpoint. A successful save posts a CommonEvents event and finishes the
 * screen. The per-row "more" link opens ZhiWeiActivity for that row's industry.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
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
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

public class TradeActivity extends BaseActivity implements MyApplication.CloseMe{
	private SheepTitle mTitleBar = null;
	ListView listView;
	CommonAdapter lvAdapter;
	
	/**
	 * Both IDs stay null until a sub-industry label is tapped; saveData sends whatever they hold
	 * at that moment.
	 */
	private String selectedIndustryId;
	private String selectedSubIndustryId;
	/**
	 * Holds the one highlighted sub-industry ID. Since it is a single value, at most one label
	 * across all rows can show as selected.
	 */
	private String flagShuaXin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade);
		// Registers this screen so MyApplication can finish it through closeMe together with the
		// other registered screens.
		MyApplication.getInstance().addCloseMeHistory(this);

		// Order matters: initAdapter calls listView.setAdapter, so initView must run first, and
		// the request in initData fills lvAdapter, so the adapter must exist before it.
		setTitleBar();
		initView();
		initAdapter();
		initData();
	}
	
	private void initAdapter() {
		lvAdapter = new CommonAdapter<tradeInfoOne>(this, R.layout.item_activity_trade) {
			@Override
			public void convert(ViewHolder helper, final tradeInfoOne item) {
				helper.setText(R.id.id_textview_title, item.getIndustry());
				if (item.getIndustry_child().size()>0) {
					System.out.println("1111==="+item.getIndustry_child().size()+"====="+item.getIndustry_child().get(0).getIndustry());
				}
				// At most three children are shown. For example, a row with 5 children shows the
				// first 3, and a row with 2 hides the third label. INVISIBLE rather than GONE
				// keeps each label's space in the row layout.
				if (item.getIndustry_child().size()>=3) {
					helper.setText(R.id.id_textview1, item.getIndustry_child().get(0).getIndustry());
					helper.setText(R.id.id_textview2, item.getIndustry_child().get(1).getIndustry());
					helper.setText(R.id.id_textview3, item.getIndustry_child().get(2).getIndustry());
					helper.setViewVisablity(R.id.id_textview1, View.VISIBLE);
					helper.setViewVisablity(R.id.id_textview2, View.VISIBLE);
					helper.setViewVisablity(R.id.id_textview3, View.VISIBLE);
				}else if (item.getIndustry_child().size()==2) {
					helper.setText(R.id.id_textview1, item.getIndustry_child().get(0).getIndustry());
					helper.setText(R.id.id_textview2, item.getIndustry_child().get(1).getIndustry());
					helper.setViewVisablity(R.id.id_textview1, View.VISIBLE);
					helper.setViewVisablity(R.id.id_textview2, View.VISIBLE);
					helper.setViewVisablity(R.id.id_textview3, View.INVISIBLE);
				}else if(item.getIndustry_child().size()==1){
					helper.setText(R.id.id_textview1, item.getIndustry_child().get(0).getIndustry());
					helper.setViewVisablity(R.id.id_textview1, View.VISIBLE);
					helper.setViewVisablity(R.id.id_textview2, View.INVISIBLE);
					helper.setViewVisablity(R.id.id_textview3, View.INVISIBLE);
				}else {
					helper.setViewVisablity(R.id.id_textview1, View.INVISIBLE);
					helper.setViewVisablity(R.id.id_textview2, View.INVISIBLE);
					helper.setViewVisablity(R.id.id_textview3, View.INVISIBLE);
				}
				// Each shown label's selected state is set to true or false on every bind by
				// comparing its child's ID with flagShuaXin, so the highlight follows that field
				// rather than the row's earlier state.
				if (item.getIndustry_child().size()>=3) {
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(0).getIndustryID())) {
						helper.getView(R.id.id_textview1).setSelected(true);
					}else {
						helper.getView(R.id.id_textview1).setSelected(false);
					}
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(1).getIndustryID())) {
						helper.getView(R.id.id_textview2).setSelected(true);
					}else {
						helper.getView(R.id.id_textview2).setSelected(false);
					}
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(2).getIndustryID())) {
						helper.getView(R.id.id_textview3).setSelected(true);
					}else {
						helper.getView(R.id.id_textview3).setSelected(false);
					}
				}else if (item.getIndustry_child().size()==2) {
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(0).getIndustryID())) {
						helper.getView(R.id.id_textview1).setSelected(true);
					}else {
						helper.getView(R.id.id_textview1).setSelected(false);
					}
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(1).getIndustryID())) {
						helper.getView(R.id.id_textview2).setSelected(true);
					}else {
						helper.getView(R.id.id_textview2).setSelected(false);
					}
				}else if (item.getIndustry_child().size()==1) {
					if (!Utils.isEmpty(flagShuaXin)&&flagShuaXin.equals(item.getIndustry_child().get(0).getIndustryID())) {
						helper.getView(R.id.id_textview1).setSelected(true);
					}else {
						helper.getView(R.id.id_textview1).setSelected(false);
					}
				}
				// Each listener captures this row's item. A tap records the row's industry ID plus
				// the tapped child's ID, then notifyDataSetChanged re-runs convert for the visible
				// rows, so the highlight moves from any other row to this label.
				helper.setOnClickListener(R.id.id_textview1, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedIndustryId = item.getIndustryID();
						selectedSubIndustryId = item.getIndustry_child().get(0).getIndustryID();
						flagShuaXin = selectedSubIndustryId;
						lvAdapter.notifyDataSetChanged();
					}
				});
				helper.setOnClickListener(R.id.id_textview2, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedIndustryId = item.getIndustryID();
						selectedSubIndustryId = item.getIndustry_child().get(1).getIndustryID();
						flagShuaXin = selectedSubIndustryId;
						lvAdapter.notifyDataSetChanged();
					}
				});
				helper.setOnClickListener(R.id.id_textview3, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						selectedIndustryId = item.getIndustryID();
						selectedSubIndustryId = item.getIndustry_child().get(2).getIndustryID();
						flagShuaXin = selectedSubIndustryId;
						lvAdapter.notifyDataSetChanged();
					}
				});
				
				// Passes the row's industry ID and name, plus a "flag" extra naming this screen as
				// the caller.
				helper.setOnClickListener(R.id.id_textview_more, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TradeActivity.this,ZhiWeiActivity.class);
						//传递一级父ID
						intent.putExtra("industryId", item.getIndustryID());
						intent.putExtra("text", item.getIndustry());
						intent.putExtra("flag", "TradeActivity");
						startActivity(intent);
					}
				});
			}
		};
		listView.setAdapter(lvAdapter);
	}

	@Override
	public void initView() {
		listView = (ListView) findViewById(R.id.listview);
		// Row taps do nothing; selection happens only through the three labels.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		// TypeID 1 is the query sent to the industry endpoint.
		params.put("TypeID",1);
		String url = "http://203.0.113.10/Interface/getIndustryDirection.aspx";
		HttpClients.get(this, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On a network failure the response is only printed, and the list stays empty.
				System.out.println(responseString);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// A true status replaces the adapter's data with the parsed list. A false status
				// shows the server's message. A null parse result is ignored without feedback.
				TradeInfo tradeInfo = JSONObject.parseObject(responseString, TradeInfo.class);
				if (tradeInfo!=null&&tradeInfo.isStatus()) {
					lvAdapter.setmDatas(tradeInfo.getData());
				}else if (tradeInfo!=null) {
					MyApplication.getInstance().showShortToast(tradeInfo.getMsg());
				}
			}
		});
	}
	
	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("行业方向");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand title button is the only path that sends the selection to the server.
		mTitleBar.setRightTextAndClick(R.string.my_personal_save, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveData();
			}
		});
	}
	
	private void saveData() {
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		// TypeID 4 carries the parent industry as Value1 and the sub-industry as Value2.
		params.put("TypeID", 4);
		params.put("Value1", selectedIndustryId);
		params.put("Value2", selectedSubIndustryId);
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
				if (userInfo!=null&&userInfo.isStatus()) {
					MyApplication.getInstance().showShortToast("修改成功");
					// On success it posts the same event WorkAreActivity posts after its own save,
					// then closes. On failure a toast is shown and the screen stays open, so the
					// user can pick again and retry.
					EventBus.getDefault().post(new CommonEvents("workareactivity","1"));
					finish();
				}else {
					MyApplication.getInstance().showShortToast("修改失败");
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the superclass; this screen starts nothing for a result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void closeMe() {
		// Called through MyApplication's close list, so this screen can be finished together with
		// the others.
		finish();
	}
}
