/*
 * Drills down through area levels by relaunching itself. Each instance loads one level of areas,
 * appends the tapped item's code to a slash-separated path, and either opens a new instance for
 * the next level or, at level 4, posts the path's codes to the user-info endpoint. areaLevel comes
 * from the "text" extra and is incremented once the list loads, so at tap time it names the level
 * the next request will use. Back presses and returns from a child trim the path's last segment.
 * After a save, notifyCloseMe finishes every registered screen in the chain.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.ArrayList;

import org.apache.http.Header;

public class WorkAreActivity extends BaseActivity implements
		MyApplication.CloseMe {
	private SheepTitle mTitleBar = null;
	ListView listView;
	CommonAdapter lvAdapter;

	/**
	 * Before the list loads, areaLevel is the level to request; after a successful load it is one
	 * higher.
	 */
	int areaLevel;
	/**
	 * Slash-separated codes chosen so far, such as "A/B", handed to each child through the
	 * "title_name" extra.
	 */
	String areaCodePath;
	String temp_name = "";
	/**
	 * Parent code for the request; replaced by the tapped item's code before a child is launched.
	 */
	String pardId;
	String starName;
	long starid;
	int tpyeSign;
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Set when returning from a child or pressing back. It tells the next tap that areaCodePath
	 * already ends with a code tapped earlier, which must be dropped first.
	 */
	boolean backFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_are);
		// Defaults to 0 when the extra is absent.
		areaLevel = getIntent().getIntExtra("text",0);
		areaCodePath = getIntent().getStringExtra("title_name");
		System.out.println("oncreat======"+areaCodePath);
		pardId = getIntent().getStringExtra("pardId");
		MyApplication.getInstance().addCloseMeHistory(this);

		// initView and initAdapter must run before initData, whose response handler writes into
		// lvAdapter.
		setTitleBar();
		initView();
		initAdapter();
		initData();
	}

	private void initAdapter() {
		lvAdapter = new CommonAdapter<UserInfo.user>(this,
				R.layout.item_activity_zhiwei) {
			@Override
			public void convert(ViewHolder helper, final UserInfo.user item) {
				helper.setText(R.id.id_textview, item.getName());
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
				// Worked trace for an instance started with text 1: the load raises areaLevel to
				// 2, and tapping A sets the path to "A" and launches a child with text 2. The
				// child loads TypeID 2 under parent A and rises to 3; tapping B gives "A/B" and
				// another child. That child reaches 4, and tapping C gives "A/B/C", which is
				// saved.
				pardId = ((UserInfo.user) lvAdapter.getItem(position)).getCode();
				// 如果是返回上个页面的则需要判断
				if (backFlag && !Utils.isEmpty(areaCodePath)) {
					// Example: if a child was opened for B and then closed with back, the path is
					// still "A/B". Trimming gives "A", so tapping D yields "A/D" rather than
					// "A/B/D".
					String[] codes = areaCodePath
							.split("/");
					System.out.println("111111======="+areaCodePath);
					String parentPath = "";
					if (codes.length > 0) {
						for (int i = 0; i < codes.length - 1; i++) {
							if (i == 0) {
								parentPath = codes[i];
							} else {
								parentPath = parentPath + "/" + codes[i];
							}
						}
						areaCodePath = parentPath;
						backFlag = false;
						System.out.println("2222222======="+areaCodePath);
					}
				}
				// Level 2 is the first tap of the drill-down, so the path restarts at that code
				// instead of being appended to.
				if (areaLevel==2) {
					areaCodePath = ((UserInfo.user) lvAdapter.getItem(position)).getCode();
				}else {
					areaCodePath = areaCodePath+"/"+((UserInfo.user) lvAdapter.getItem(position)).getCode();
				}
				System.out.println("title_name===="+areaCodePath+"==titile_text=="+areaLevel);
				// Level 4 is the last level: the full path is saved instead of opening another
				// screen.
				if (areaLevel==4) {
					saveUserData(9,areaCodePath);
				}else{
					Intent intent = new Intent(WorkAreActivity.this,WorkAreActivity.class);
					if (!Utils.isEmpty(temp_name)) {
						intent.putExtra("title_name", temp_name);
					}else {
						intent.putExtra("title_name", areaCodePath);
					}
					intent.putExtra("pardId",pardId);
					intent.putExtra("text", areaLevel);
					// The request code is not checked in onActivityResult, which reacts to any
					// return.
					startActivityForResult(intent, 1010);
				}
				
			}
		});
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		params.put("TypeID", areaLevel);
		// Only levels 2 and 3 are filtered by a parent code; other levels are requested by TypeID
		// alone.
		if (areaLevel==2||areaLevel==3) {
			params.put("ParentID", pardId);
		}
		String url = "http://203.0.113.10/Interface/getArea.aspx";
		HttpClients.get(getActivity(), url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println(responseString);
						MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						UserInfo userInfo = JSON.parseObject(responseString,
								UserInfo.class);
						if (userInfo != null && userInfo.isStatus()) {
							lvAdapter.setmDatas(userInfo.getData());
							// The increment happens only after a successful load, so a failed
							// request leaves the level unchanged.
							areaLevel++;
						} else if (userInfo != null) {
							MyApplication.getInstance().showShortToast(
									userInfo.getMsg());
						}
					}
				});
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("工作地区");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/** 修改用户信息 */
	private void saveUserData(int type,String value) {
		// Splits the path into Value1, Value2, … in order. For example, "A/B/C" becomes three
		// values, and each code must parse as an int or parseInt throws. After any server reply,
		// whatever its status, it posts a CommonEvents event and closes every registered screen; a
		// network failure only shows a toast.
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("TypeID", type);
		if (!Utils.isEmpty(value)) {
			String[] codes = value
					.split("/");
			for (int i = 0; i < codes.length; i++) {
				params.put("Value"+(i+1), Integer.parseInt(codes[i]));
			}
		}
		String url = "http://203.0.113.20:8013/Interface/editUserInfo.aspx";
		HttpClients.post(getActivity(), url, params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println(responseString);
						MyApplication.getInstance().showShortToast("修改失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						UserInfo userInfo = JSON.parseObject(responseString,
								UserInfo.class);
						if (userInfo != null && userInfo.isStatus()) {
							MyApplication.getInstance().showShortToast("修改成功");
						} else {
							MyApplication.getInstance().showShortToast("修改失败");
						}
						EventBus.getDefault().post(new CommonEvents("workareactivity","1"));
						// Finishes every screen registered with addCloseMeHistory, including
						// earlier instances of this activity.
						MyApplication.getInstance().notifyCloseMe();
					}
				});
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Trims the path and lowers the level before super handles the back key.
			onBackValue();
			this.backFlag = true;
			handled = super.onKeyDown(keyCode, event);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	private void onBackValue(){
		// 如果是返回上个页面的则需要判断
		if (!Utils.isEmpty(areaCodePath)) {
			// Removes the last segment: "A/B/C" becomes "A/B", and a single code "A" becomes "",
			// because the loop then runs zero times.
			String[] codes = areaCodePath
					.split("/");
			System.out.println("111111======="+areaCodePath);
			String parentPath = "";
			if (codes.length > 0) {
				for (int i = 0; i < codes.length - 1; i++) {
					if (i == 0) {
						parentPath = codes[i];
					} else {
						parentPath = parentPath + "/" + codes[i];
					}
				}
				areaCodePath = parentPath;
				System.out.println("2222222======="+areaCodePath);
				// The level is lowered only when a segment was actually trimmed.
				areaLevel--;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child closed with back returns RESULT_CANCELED, so usually only the flag is set here,
		// and the trim is left to the next tap.
		backFlag = true;
		if (resultCode == RESULT_OK) {
			onBackValue();
		}
	}

	@Override
	public void closeMe() {
		// Triggered by notifyCloseMe after a save, which closes the whole drill-down chain.
		finish();
	}
}
