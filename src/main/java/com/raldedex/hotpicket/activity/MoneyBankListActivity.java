/*
 * Lets the user pick a bank entry and an account type, then returns both to the calling activity.
 * onCreate builds the title bar, then the list with a header holding the type choices, then
 * requests the bank names from the server. The caller's previous type and bank id arrive as intent
 * extras: the type picks which header check image is shown, and the bank id preselects the
 * matching row once the reply arrives. selectItem and bankType are shared by the list, the header
 * and the done button, which reads both to build the result.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.MoneyBankFristEntity;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.List;

import org.apache.http.Header;

public class MoneyBankListActivity extends BaseActivity implements
		View.OnClickListener {

	ListView listView;
	View headView;
	TextView id_textview01,id_textview02;
	RelativeLayout id_textview03,id_textview04;
	
	CommonAdapter<MoneyBankFristEntity> adapter;
	
	int typeID =0;
	private SheepTitle mTitleBar = null;
	
	/**
	 * Index into the adapter data, not into ListView rows; -1 means nothing tapped yet, which the
	 * done button treats as the first entry and the row renderer treats as checking the fixed-name
	 * row.
	 */
	int selectItem = -1;
	
	/**
	 * Account type returned to the caller as "1" or "2"; initView overwrites this start value from
	 * the intent.
	 */
	String bankType ="2";
	boolean fristFlag = true;
	String bank_type_value,bankId_value;
	boolean bankDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_list);
		setTitleBar();
		initView();
		initData();
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("选择银行卡");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mTitleBar.setRightTextAndClick(R.string.my_personal_wancheng,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//返回值
						if (adapter.getCount() == 0) {
							return;
						}
						Intent intent = new Intent();
						
						// With no tap and no preselected id, selectItem is still -1 and the first
						// bank is returned.
						MoneyBankFristEntity moneyBankFristEntity = adapter.getItem(selectItem < 0 ? 0 : selectItem);
						intent.putExtra("bankName", moneyBankFristEntity.getBankName());
						intent.putExtra("bankId", moneyBankFristEntity.getBank_ID());
						intent.putExtra("bankType", bankType);
						setResult(RESULT_OK, intent);
						finish();
					}
				});

	}

	protected void initView() {
		listView = (ListView) findViewById(R.id.id_bank_list_view);
		headView = getLayoutInflater().inflate(R.layout.head_bank_list_layout, null);
		id_textview01 = (TextView) headView.findViewById(R.id.id_textview01);
		id_textview02 = (TextView) headView.findViewById(R.id.id_textview02);
		id_textview03 = (RelativeLayout) headView.findViewById(R.id.id_textview03);
		id_textview04 = (RelativeLayout) headView.findViewById(R.id.id_textview04);
		
		bank_type_value = getIntent().getStringExtra("bank_type_value");
		bankId_value = getIntent().getStringExtra("bankId_value");
		
		// Only the exact extra "1" selects type 1; null, empty or any other value falls back to
		// type 2 with the second header image shown.
		if (bank_type_value!=null&&!"".equals(bank_type_value)) {
			
			if ("1".equals(bank_type_value)) {
				
				bankType = "1";
				headView.findViewById(R.id.id_imageview01).setVisibility(View.VISIBLE);
				headView.findViewById(R.id.id_imageview02).setVisibility(View.GONE);
				
			}else{
				
				bankType = "2";
				headView.findViewById(R.id.id_imageview01).setVisibility(View.GONE);
				headView.findViewById(R.id.id_imageview02).setVisibility(View.VISIBLE);
				
			}
			
		}
		else{
			
			bankType = "2";
			headView.findViewById(R.id.id_imageview01).setVisibility(View.GONE);
			headView.findViewById(R.id.id_imageview02).setVisibility(View.VISIBLE);
			
		}
		
		adapter =  new CommonAdapter<MoneyBankFristEntity>(this,R.layout.item_activity_money_bank_list) {
			@Override
			public void convert(ViewHolder helper, MoneyBankFristEntity item) {
				
				helper.setText(R.id.id_bank_list_tv, item.getBankName());
				
				// The row whose bank name equals this fixed literal also shows its check mark
				// while nothing is selected, so it serves as the visual default; every other row
				// is checked only when its index equals selectItem.
				if ("支付宝".equals(adapter.getItem(helper.getPosition())
						.getBankName())) {
					helper.setViewVisablity(R.id.id_money_bank_list_duihao, selectItem < 0 || selectItem == helper.getPosition() ? View.VISIBLE : View.GONE);

				}  else {
					helper.setViewVisablity(R.id.id_money_bank_list_duihao, selectItem == helper.getPosition() ? View.VISIBLE : View.GONE);
					TextView id_bank_list_tv = (TextView) helper
							.getView(R.id.id_bank_list_tv);
					// Rows other than the fixed-name one also get this color resource for their
					// label.
					ColorStateList csl = getBaseContext().getResources()
							.getColorStateList(R.color.commen_head_white);
					id_bank_list_tv.setTextColor(csl);
				}
			}
		};		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ListView positions count the header row, so with one header, tapping the first
				// bank gives position 1 and selectItem 0; redrawing every row then moves the check
				// mark.
				selectItem = position - listView.getHeaderViewsCount();
				adapter.notifyDataSetChanged();
			}
			
		});
		
		id_textview01.setOnClickListener(this);
		id_textview02.setOnClickListener(this);
		id_textview03.setOnClickListener(this);
		id_textview04.setOnClickListener(this);
		
		// The header is added before setAdapter, as older ListView versions reject addHeaderView
		// afterwards.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		// Sends no parameters; the reply is read as a JSON object whose "data" array holds the
		// bank entries.
		HttpClients.get(this, "http://203.0.113.1/Interface/getBankName.aspx", params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (responseString != null) {
							JSONArray array = JSONObject.parseObject(
									responseString).getJSONArray("data");
							List<MoneyBankFristEntity> moneyBankFristEntityList = JSONArray
									.parseArray(array.toJSONString(),
											MoneyBankFristEntity.class);
							
							if (array.size() > 0) {
								
								adapter.setmDatas(moneyBankFristEntityList);
								
								for(MoneyBankFristEntity temp: moneyBankFristEntityList ){
									
									// Preselection: when the caller passed a bank id, the entry
									// with that id becomes selectItem; the loop does not stop, so
									// the last matching iteration's assignment stands.
									if (bankId_value!=null&&bankId_value.length()!=0) {
										
										if (bankId_value.equals(temp.getBank_ID())) {
											bankDefault = true;
											selectItem = moneyBankFristEntityList.indexOf(temp);
											fristFlag = false;
										}		
										
									}									
								}

							} 

						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only id_textview03 changes state, switching to type 2 and swapping the header check
		// images; the other registered header views have no case here.
		switch(v.getId()){
		
		case R.id.id_textview03:
			
			bankType = "2";
			
			headView.findViewById(R.id.id_imageview01).setVisibility(View.GONE);
			headView.findViewById(R.id.id_imageview02).setVisibility(View.VISIBLE);
			
			break;
		case R.id.id_textview04:
			
			break;
		}
		
	}

}
