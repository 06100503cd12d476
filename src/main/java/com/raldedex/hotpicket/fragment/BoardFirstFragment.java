/*
 * Shows a red-bag screen with two modes that share one pull-to-refresh list: grabbable red bags,
 * and chart entries. Two square buttons swap the list's adapter between the modes. When the view
 * is created, the screen logs in with the stored credentials and saves the returned token in the
 * application. It then loads the bag list, the three header counters and the chart list. A
 * background thread waits out the token lifetime and posts to a handler that logs in again, so
 * login repeats for as long as the view lives.
 */
package com.raldedex.hotpicket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.raldedex.hotpicket.activity.LoginActivity;
import com.raldedex.hotpicket.activity.RedDetail;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.ChartEntity;
import com.raldedex.hotpicket.entity.GetBagEntity;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.entity.TokenBean;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.TokenBack;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.RiseNumberTextView;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.List;

import org.apache.http.Header;

/**
 * 排行榜页第一个页面
 * 
 */
public class BoardFirstFragment extends Fragment {

	View rootView;

	ImageView squareBtn1;
	ImageView squareBtn2;
	RiseNumberTextView textView1;
	RiseNumberTextView textView2;
	RiseNumberTextView textView3;

	PullToRefreshListView refreshListView;
	ListView listView;

	/**
	 * Only one of these adapters is attached to listView at a time; isLeft records which one.
	 */
	CommonAdapter<RedPicketEntity> adapterLeft;
	CommonAdapter<ChartEntity> adapterRight;
	
	/**
	 * These are 1-based values sent as pageindex. Pull-up increments a value before its request is
	 * sent. An empty page or a failed request decrements it again, so the next pull-up asks for
	 * the same page. For example, at page 3 a pull-up requests page 4; if that comes back empty,
	 * the value returns to 3.
	 */
	int nowLeftPager = 1;
	int nowRightPager = 1;

	/**
	 * The refresh listener reads this flag to choose which counter to reset and which loader to
	 * call.
	 */
	boolean isLeft = true;

	public static BoardFirstFragment newInstance() {
		Bundle args = new Bundle();
		BoardFirstFragment fragment = new BoardFirstFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// setRefreshing starts a programmatic refresh, which runs the listener set in initView and
		// reloads the current mode.
		if (!hidden) {
			refreshListView.setRefreshing();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_first_board, null);
		initView();
		// login must run after initView because its callbacks use refreshListView and both
		// adapters.
		login();
		return rootView;
	}

	private void getLeftData() {

		// Each bag-list request gets a token through this callback first; the token is sent as
		// scode.
		LoginUtils.getInstance().requestToken(getActivity(), new TokenBack() {

			@Override
			public void onTokenBack(String token) {
				getLeftData(token);

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing only while still on the first page means that returning to this screen does
		// not throw away pages already loaded by pull-up.
		if (nowLeftPager == 1) {
			refreshListView.setRefreshing();
		}
	}
	
	boolean yiqiang = true;
	private void login() {
		Log.e("Board","login");
		RequestParams params = new RequestParams();
		// The stored username and password are sent as query parameters.
		params.put("username", LoginUtils.getInstance().getUsername());
		params.put("pwd", LoginUtils.getInstance().getPwd());
		String url = "http://203.0.113.1/Interface/login.aspx";
		HttpClients.get(getActivity(), url, params, new AbstractJsonResponseRequest(true, getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					BaseBean bean = JSON.parseObject(responseString, BaseBean.class);
					if (bean.isStatus()) {
						String s = bean.getData().replaceAll("\\u005B", "").replaceAll("]", "");
						
						TokenBean tokenbean = JSON.parseObject(s, TokenBean.class);
						// The token is stored before the loads start, because getLeftData sends it
						// as Uid.
						MyApplication.getInstance().setToken(tokenbean.getToken());
						getLeftData();
						getBaseData();
						getRightData();
						// overtime is read as a number of seconds. If it is not numeric, parseInt
						// throws into the outer catch after the three loads have already been
						// started, and no re-login is scheduled.
						final int num = Integer.parseInt(tokenbean.getOvertime());
						reLogin = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// The delay is never under 90 seconds. For example, an
									// overtime of 30 gives 90000 ms, and an overtime of 120 gives
									// 120000 ms.
									if (num < 90) {
										Thread.sleep(90000L);
									} else {
										Thread.sleep(num * 1000);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
									return; // 页面已销毁，不再重新登录
								}
								// The message goes through myHandler so that login and its UI work
								// run on the handler's thread instead of this background thread.
								myHandler.sendMessage(new Message());
							}
						});
						reLogin.start();
					} else {
						// A rejected login shows the server's message, opens the login screen,
						// finishes the host activity and clears the stored password.
						Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						getActivity().finish();
						LoginUtils.getInstance().setPwd("");
					}
				} catch (Exception e) {
					MyApplication.getInstance().showShortToast("登录失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network failure only closes the dialog; nothing schedules another login, so
				// the re-login cycle stops here.
				dismissDialog();
			}

		});
	}

	/** 登录后等待重新登录的线程 */
	private Thread reLogin;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both steps are needed. The interrupt ends a thread that is still sleeping, and removing
		// messages drops a re-login that was already posted but not yet handled.
		if (reLogin != null) {
			reLogin.interrupt();
		}
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment; each
	 * message it receives triggers one login.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			login();
		};
	};

	private void getLeftData(String token) {
		RequestParams params = new RequestParams();
		params.put("pagesize", 10);
		params.put("pageindex", nowLeftPager);
		params.put("userID", 0);
		// userID and TypeID are always sent as 0 here, and the user is identified by the stored
		// token in Uid.
		params.put("TypeID", 0);
		params.put("Uid", MyApplication.getInstance().getToken());
		params.put("scode", token);
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getRedBayList.aspx", params, new AbstractJsonResponseRequest(false, getActivity()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("GET_REDBAY_LIST_URL", responseString);
				dismissDialog();
				
				BaseBean base = JSON.parseObject(responseString,BaseBean.class);
				// When the server reports a failed status, the user is sent back to login exactly
				// as in a rejected login, and the list is left untouched.
				if ( !base.isStatus())
				{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					getActivity().finish();
					LoginUtils.getInstance().setPwd("");
					return;
				}
				
				Log.v("11111111",responseString);
				if (responseString != null) {
					JSONObject jsonObject = JSONObject.parseObject(responseString);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces the adapter's data and later pages append to it. An empty
					// array on a later page only rolls the counter back.
					if (jsonArray.size() > 0) {
						if (nowLeftPager > 1) {
							adapterLeft.addmDatas(JSONArray.parseArray(jsonArray.toJSONString(), RedPicketEntity.class));
						} else {
							adapterLeft.setmDatas(JSONArray.parseArray(jsonArray.toJSONString(), RedPicketEntity.class));
						}
					} else {
						if (nowLeftPager > 1) {
							nowLeftPager--;
						}
					}
				}
				// This stops the pull indicator whichever branch was taken above.
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (nowLeftPager > 1) {
					nowLeftPager--;
				}
				refreshListView.onRefreshComplete();
				dismissDialog();
			}
		});
	}

	/**
	 * Loads chart entries with the same paging rules as the bag list, but without a token.
	 */
	public void getRightData() {
		RequestParams params = new RequestParams();
		params.put("pagesize", 10);
		params.put("pageindex", nowRightPager);
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getCharts.aspx", params, new AbstractJsonResponseRequest(true, getActivity()) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("GET_CHARTS_URL", responseString);
				
				dismissDialog();
				// An empty response leaves the current rows and page counter as they are.
				if (!TextUtils.isEmpty(responseString)) {
					JSONObject jsonObject = JSONObject.parseObject(responseString);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					if (jsonArray.size() > 0) {
						if (nowRightPager > 1) {
							adapterRight.addmDatas(JSONArray.parseArray(jsonArray.toJSONString(), ChartEntity.class));
						} else {
							adapterRight.setmDatas(JSONArray.parseArray(jsonArray.toJSONString(), ChartEntity.class));
						}
					} else {
						if (nowRightPager > 1) {
							nowRightPager--;
						}
					}
				}
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (nowRightPager > 1) {
					nowRightPager--;
				}
				refreshListView.onRefreshComplete();
				dismissDialog();
			}
		});
	}

	/**
	 * Sends two independent requests to fill the three animated header counters. Failures are
	 * ignored, so the counters keep their previous values.
	 */
	void getBaseData() {
		RequestParams params1 = new RequestParams();
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getRedBayPcount.aspx", params1, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					JSONObject jsonObject = JSONObject.parseObject(responseString);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// An absent or empty data array leaves textView1 unchanged.
					if (jsonArray == null || jsonArray.size() == 0) {
						return;
					}
					JSONObject first = jsonArray.getJSONObject(0);
					String pcount = first.getString("pcount");// 红包数

					textView1.setText(pcount);

					// The count is first set as plain text, then animated up to its parsed value
					// over 1000 ms.
					textView1.setStringMoney(pcount);
					textView1.withNumber(Float.valueOf(pcount));
					textView1.setDuration(1000);
					textView1.start();
				}

			}

		});
		RequestParams params2 = new RequestParams();
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/getRedBayQCount.aspx", params2, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Log.e("GET_REDBAYQ_COUNT_URL", responseString);
				if (!TextUtils.isEmpty(responseString)) {
					String count = JSONObject.parseObject(responseString).getJSONArray("data").getJSONObject(0).getString("count");// 红包数
					String price = JSONObject.parseObject(responseString).getJSONArray("data").getJSONObject(0).getString("price");// 金额

					textView2.setText(count);
					textView3.setText(price);

					textView3.setStringMoney(price);
					// count is animated as an integer, while price is animated as a float.
					textView2.withNumber(Integer.valueOf(count));
					textView3.withNumber(Float.valueOf(price));
					textView2.setDuration(1000);
					textView3.setDuration(1000);
					textView2.start();
					textView3.start();
				}
			}

		});
	}

	/**
	 * This flag is set by a button click before a grab starts and cleared in both grab callbacks,
	 * so repeated taps cannot start a second grab while one is running.
	 */
	boolean hasrequest;

	/**
	 * Gets a fresh token, then runs the grab with it.
	 */
	void grabRedBag(final ViewHolder helper, final RedPicketEntity item) {
		LoginUtils.getInstance().requestToken(getActivity(), new TokenBack() {
			@Override
			public void onTokenBack(String token) {
				grabRedBag(helper, item, token);
			}
		});

	}

	/**
	 * 回调获得数据后执行
	 * @param helper
	 * @param item
	 * @param token
	 */
	void grabRedBag(final ViewHolder helper, final RedPicketEntity item, String token) {
		// The progress dialog stays open until one of the two callbacks below dismisses it.
		Utils.getUtils().showProgressDialog(getActivity(), null);
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("scode", token);
		params.put("RedbagID", item.getBagID());
		HttpClients.get(getActivity(), "http://203.0.113.1/Interface/grabRedBag.aspx", params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					hasrequest = false;
					Utils.getUtils().dismissDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					Log.e("开抢", responseString);
					hasrequest = false;
					Utils.getUtils().dismissDialog();
					if (!TextUtils.isEmpty(responseString)) {

						JSONObject object = JSONObject.parseObject(responseString);
						BaseBean base = JSON.parseObject(responseString,BaseBean.class);
						base.isStatus();
						
						// success
						if (object.getBoolean("status")) {
							// Only the first GetBagEntity in data is used; an empty array leaves
							// the row as it is and opens nothing.
							JSONArray jsonArray = object.getJSONArray("data");
							List<GetBagEntity> datas = JSONArray.parseArray(jsonArray.toJSONString(), GetBagEntity.class);

							if (datas != null && datas.size() > 0) {
								// 跳转详情页面
								Intent intent = new Intent(getActivity(), RedDetail.class);
								intent.putExtra("bagID", item.getBagID());
								intent.putExtra("mType", item.getmType());
								intent.putExtra("get_red", datas.get(0));
								// 抢到还是没抢到
								if(Integer.valueOf(datas.get(0).getStatus())==0){
									// Only the displayed counter changes; item's grabcount is not
									// updated. For example, with grabcount 3 and bagcount 10 the
									// row shows "共计: 4/10". A later rebind shows 3/10 again.
									if(Integer.valueOf(item.getGrabcount())<Integer.valueOf(item.getBagcount())){
										helper.setText(R.id.count_num, "共计: "+(Integer.valueOf(item.getGrabcount())+1)+"/"+item.getBagcount());
									}
								}
								// With status 1 and isEnd "1", a toast is shown and the detail
								// screen is not opened.
								if (Integer.valueOf(datas.get(0).getStatus()) == 1 && datas.get(0).getIsEnd().equalsIgnoreCase("1")) {
									helper.setImageResource(R.id.btn, R.drawable.qianwan);
									intent.putExtra("string","红包金额");
									Toast.makeText(getActivity(), "你手慢了，已经派发完了", Toast.LENGTH_SHORT).show();
								} else {
									if (datas.get(0).getIsEnd().equalsIgnoreCase("0")) {
										// Setting the item status to "2" makes the next bind of
										// this row take the already-grabbed branch in convert.
										item.setStatus("2");
										intent.putExtra("string","恭喜您抢到红包");
										helper.setImageResource(R.id.btn, R.drawable.yiqiang);
									}
									if(Integer.valueOf(datas.get(0).getStatus())==0&&datas.get(0).getIsEnd().equalsIgnoreCase("1")){
										helper.setImageResource(R.id.btn, R.drawable.qianwan);
										intent.putExtra("string","恭喜您抢到红包");
										datas.get(0).setN(2);
									}
									// The detail screen opens in every case except status 1 with
									// isEnd "1".
									startActivity(intent);
								}
							}
						} else {
							Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
							// After a failed grab the list reloads so that rows reflect the
							// server's current state.
							refreshListView.setRefreshing();
							return;
						}
					}
				}
			});
	}

	void initView() {
		SheepTitle title = (SheepTitle) rootView.findViewById(R.id.title);
		title.setTitleText("抢红包");
		squareBtn1 = (ImageView) rootView.findViewById(R.id.square_btn_1);
		squareBtn2 = (ImageView) rootView.findViewById(R.id.square_btn_2);
		textView1 = (RiseNumberTextView) rootView.findViewById(R.id.text_1);
		textView2 = (RiseNumberTextView) rootView.findViewById(R.id.text_2);
		textView3 = (RiseNumberTextView) rootView.findViewById(R.id.text_3);

		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.left_list);
		listView = refreshListView.getRefreshableView();

		// Binds one bag row. The button image and both click targets depend on the item's status
		// string.
		adapterLeft = new CommonAdapter<RedPicketEntity>(getActivity(), R.layout.item_board_fragment) {

			@Override
			public void convert(ViewHolder helper, RedPicketEntity item) {

			}

			@Override
			public void convert(final ViewHolder helper, final RedPicketEntity item, int position) {
				// 1:企业 2：个人
				Log.v("RedPicketEntity",item.toString());
				Log.v("RedPicketEntity",item.getmType());
				// The qiye view is shown only when mType is "1".
				if("1".equals(item.getmType())){
					
					helper.setViewVisablity(R.id.qiye, View.VISIBLE);
				}else{
					
					helper.setViewVisablity(R.id.qiye, View.GONE);
				}
				helper.setRoundImageByUrl(R.id.user_head, item.getSendHead());

				helper.setText(R.id.user_name, item.getSendnikename().trim());
				helper.setText(R.id.content, "给大家发红包");
				helper.setText(R.id.num, item.getBagprice());
				helper.setText(R.id.yuan_num, item.getGrabprice() + "/" + item.getBagprice() + "元");
				helper.setText(R.id.count_num, "共计: " + item.getGrabcount() + "/" + item.getBagcount());
				helper.setText(R.id.time, item.getDate());
				
				//0:抢 1：抢完 2：已抢
				if (item.getStatus().equalsIgnoreCase("0")) {
					helper.setImageResource(R.id.btn, R.drawable.kaiqiang);
					// A click starts a grab only while no other grab is running.
					helper.setOnClickListener(R.id.btn, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!hasrequest) {
								hasrequest = true;
								grabRedBag(helper, item);

							}

						}
					});
					helper.setOnClickListener(R.id.rl_item_board_fragment, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Opening details from the row passes the whole item, the bag price as
							// money, and type 0.
							Intent intent = new Intent(getActivity(), RedDetail.class);
							intent.putExtra("item", item);
							intent.putExtra("bagID", item.getBagID());
							intent.putExtra("mType", item.getmType());
							intent.putExtra("type",0);
							intent.putExtra("money",item.getBagprice());
							intent.putExtra("string","红包金额");
							startActivity(intent);
						}
					});
				} else if (item.getStatus().equalsIgnoreCase("1")) {
					// 抢完
					helper.setImageResource(R.id.btn, R.drawable.qianwan);
					// Rows are recycled through ViewHolder, so the button listener is cleared to
					// stop a reused row keeping a grab listener from an earlier item.
					helper.setOnClickListener(R.id.btn, null);
					
					helper.setOnClickListener(R.id.rl_item_board_fragment, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intent = new Intent(getActivity(), RedDetail.class);
							intent.putExtra("item", item);
							intent.putExtra("bagID", item.getBagID());
							intent.putExtra("mType", item.getmType());
							intent.putExtra("type",0);
							intent.putExtra("money",item.getBagprice());
							intent.putExtra("string","红包金额");
							startActivity(intent);
						}
					});
					
				}else if(item.getStatus().equalsIgnoreCase("2")){
					helper.setImageResource(R.id.btn, R.drawable.yiqiang);
					helper.setOnClickListener(R.id.btn, null);
					helper.setOnClickListener(R.id.rl_item_board_fragment, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Unlike the other two branches, this one sends no money extra.
							Intent intent = new Intent(getActivity(), RedDetail.class);
							intent.putExtra("item", item);
							intent.putExtra("bagID", item.getBagID());
							intent.putExtra("mType", item.getmType());
							intent.putExtra("type",0);
							intent.putExtra("string","您已经抢过该红包");
							startActivity(intent);
						}
					});
				}
			}
		};

		// Binds one chart row with the head image, grabbed amount, nickname and date.
		adapterRight = new CommonAdapter<ChartEntity>(getActivity(), R.layout.item_hero_list) {
			@Override
			public void convert(ViewHolder helper, ChartEntity item) {
				helper.setRoundImageByUrl(R.id.icon, item.getSendHead());
				helper.setText(R.id.num, item.getGrabprice() + "元");
				helper.setText(R.id.name, item.getSendnikename());
				helper.setText(R.id.time, item.getDate());
			}
		};
		
		// The bag adapter is attached first, which matches the initial isLeft value of true.
		listView.setAdapter(adapterLeft);

		squareBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				squareBtn1.setBackgroundResource(R.drawable.board_first_1);
				squareBtn2.setBackgroundResource(R.drawable.board_first_4);
				// Switching modes swaps the button backgrounds, the adapter and the flag, then
				// refreshes so that the new mode reloads from page 1.
				listView.setAdapter(adapterLeft);
				isLeft = true;
				refreshListView.setRefreshing();
			}
		});

		squareBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				squareBtn1.setBackgroundResource(R.drawable.board_first_2);
				squareBtn2.setBackgroundResource(R.drawable.board_first_3);
				listView.setAdapter(adapterRight);
				isLeft = false;
				refreshListView.setRefreshing();
			}
		});

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets the current mode to page 1. In bag mode it also reloads the
				// header counters.
				if (isLeft) {
					nowLeftPager = 1;
					getLeftData();
					getBaseData();
				} else {
					nowRightPager = 1;
					getRightData();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests the next page of the current mode; the load callbacks undo the
				// increment if that page is empty or fails.
				if (isLeft) {
					++nowLeftPager;
					getLeftData();
				} else {
					++nowRightPager;
					getRightData();
				}
			}
		});
	}
}
