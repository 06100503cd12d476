/*
 * Hosts the app's four bottom tabs and runs periodic requests against the server. initBottom wires
 * each tab layout from the bottomRes table; a click reruns initData and then chooseBottom, which
 * creates a tab's fragment on first use and afterwards only shows or hides it. initData asks for
 * the newest version at most once an hour, tracked in the static
 * MyApplication.timeGetEditionNoNew, and shows an update dialog when the server's editcode differs
 * from the app's. It also schedules, once, a ten-minute timer whose task posts to a main-thread
 * Handler that calls ExtendDate with the token; onDestroy cancels that timer.
 */
package com.raldedex.hotpicket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.mutils.utils.UIManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.fragment.BoardFirstFragment;
import com.raldedex.hotpicket.fragment.BoardSecondFragment;
import com.raldedex.hotpicket.fragment.MyFragment;
import com.raldedex.hotpicket.fragment.SendRedpayFragment;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.BaseDialog;
import com.raldedex.hotpicket.views.UpdateDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class BoardActivity extends BaseActivity {
	/**
	 * Set in onCreate, so it points to the most recently created board.
	 */
	public static BoardActivity instance = null;
	ImageView[] bottomImages = new ImageView[4];
	TextView[] bottomTexts = new TextView[4];
	private String appCode;// 当前APP的版本号
	/**
	 * Starts equal to appCode, so no update prompt appears until a server reply supplies a
	 * different editcode.
	 */
	private String editCode;// 版本号码
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime; // 退出的时间

	// 底部资源图片
	int[][] bottomRes = {
			{ R.drawable.board_icon_1_up, R.drawable.board_icon_1_down,
					R.id.bottom_image_1, R.id.bottom_text_1,
					R.id.bottom_layout_1 },
			{ R.drawable.board_icon_2_up, R.drawable.board_icon_2_down,
					R.id.bottom_image_2, R.id.bottom_text_2,
					R.id.bottom_layout_2 },
			{ R.drawable.board_icon_3_up, R.drawable.board_icon_3_down,
					R.id.bottom_image_3, R.id.bottom_text_3,
					R.id.bottom_layout_3 },
			{ R.drawable.board_icon_4_up, R.drawable.board_icon_4_down,
					R.id.bottom_image_4, R.id.bottom_text_4,
					R.id.bottom_layout_4 } };
	// Fragment
	Fragment[] fragments = new Fragment[4];
	// fragment管理类
	private FragmentManager fm = getSupportFragmentManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_board);
		instance = this;
		MyApplication.getInstance().notifyCloseMe();
		editCode = appCode = Utils.getAppInfo(this);//获取APP的版本号
		Log.e("UI", "editcode =" + editCode);
		initBottom();
		// Tab 0 is shown first, creating its fragment before initData starts any network work.
		chooseBottom(0);
		initData();
	}

	@Override
	protected void initView() {

	}

	@Override
	public void initData() {
		//查看最新版本
		if (System.currentTimeMillis() - MyApplication.timeGetEditionNoNew > 1000 * 60 * 60) {
			MyApplication.timeGetEditionNoNew = System.currentTimeMillis();
			RequestParams params = new RequestParams();
			String url = "http://203.0.113.1/Interface/GetEditionNoNew.aspx?ClientID=2";
			HttpClients.get(this, url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					JSONObject stringObject = JSONObject
							.parseObject(responseString);
					JSONArray array = stringObject.getJSONArray("data");
					editCode = array.getJSONObject(0).getString("editcode");
					// Any difference triggers a prompt, not only a higher number; only the first
					// entry of data is read.
					if (!appCode.equals(editCode)) {
						String isqiang = array.getJSONObject(0).getString(
								"isqiang");
						final String url = array.getJSONObject(0).getString(
								"url");
						// With isqiang "1", UpdateDialog is shown, its key listener consumes the
						// back key, and its single button opens the download URL; any other value
						// gets a plain AlertDialog.
						if ("1".equals(isqiang)) {
							final BaseDialog mTipDlg = new UpdateDialog(
									BoardActivity.this, R.style.my_tip_dialog,
									null, "");
							mTipDlg.show();
							mTipDlg.setContent("你好，发现最新版本" + editCode
									+ "，请前往更新最新版本");
							mTipDlg.setSingleBtn(true);
							mTipDlg.setCancelable(true);
							mTipDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog,
										int keyCode, KeyEvent event) {

									if (keyCode == KeyEvent.KEYCODE_BACK) {

										return true;
									}
									return false;
								}
							});
							mTipDlg.setOnCenterClickLsn(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse(url);
									Intent it = new Intent(Intent.ACTION_VIEW,
											uri);
									startActivity(it);
								}
							});
						} else {
							// Not cancelable, so it closes through a button: the neutral one opens
							// the URL, and the positive one, labelled cancel, only dismisses.
							AlertDialog.Builder builder = new AlertDialog.Builder(
									BoardActivity.this);
							builder.setCancelable(false);
							builder.setTitle("升级");
							builder.setMessage("你好，发现最新版本" + editCode
									+ "，请前往更新最新新版本");
							builder.setNeutralButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Uri uri = Uri.parse(url);
											Intent it = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(it);
										}
									});
							builder.setPositiveButton("取消", null);
							builder.show();
						}
					}
				}
			});
		}
		// Created on the main thread, so its messages are handled there; the timer thread only
		// posts to it, and the ExtendDate request is issued from the main thread.
		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				RequestParams params = new RequestParams();
				params.put("token", MyApplication.getInstance().getToken());
				String url = "http://203.0.113.1/Interface/ExtendDate.aspx";
				// Both callbacks are empty, so the reply and any failure are ignored.
				HttpClients.get(BoardActivity.this, url, params,
						new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {

							}
						});
				super.handleMessage(msg);
			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				myHandler.sendMessage(message);
			}
		};
		// The first run comes after 1000 * 60 * 10 = 600,000 ms and repeats at that period; a
		// Handler and TimerTask built by later calls are dropped.
		if (extendTask == null) // initData runs again on every tab click: keep one keep-alive
			timer.schedule(extendTask = task, 1000 * 60 * 10, 1000 * 60 * 10);
	}

	/**
	 * A cancelled Timer cannot schedule again, so this one is cancelled only in onDestroy.
	 */
	private Timer timer = new Timer();
	private TimerTask extendTask;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * 初始化底部tab item
	 */
	private void initBottom() {
		for (int i = 0; i < 4; i++) {
			// bottomRes rows are tabs; columns 2, 3 and 4 are the image, text and clickable layout
			// ids, while columns 0 and 1 are the unselected and selected icons that chooseBottom
			// uses.
			bottomImages[i] = (ImageView) findViewById(bottomRes[i][2]);
			bottomTexts[i] = (TextView) findViewById(bottomRes[i][3]);
			final int finalI = i;
			findViewById(bottomRes[i][4]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// initData runs before the switch, so a tab click can also start the
							// hourly version check.
							initData();
							chooseBottom(finalI);
						}
					});

		}

	}

	/**
	 * 选中某个tab
	 * 
	 * @param nowFrag
	 */
	public void chooseBottom(int nowFrag) {
		// One transaction covers all four tabs: the chosen tab gets the selected icon and red text
		// and is shown, and every other tab is reset, with its fragment hidden if it exists.
		FragmentTransaction mTransaction = fm.beginTransaction();
		for (int j = 0; j < 4; j++) {
			Fragment fragment = fragments[j];
			if (j == nowFrag) {
				bottomImages[j].setImageResource(bottomRes[j][1]);
				bottomTexts[j].setTextColor(getResources().getColor(
						R.color.e61214));
				// Each tab's fragment is created once and kept in fragments, so returning to a tab
				// shows the same instance with its state.
				if (fragments[j] == null) {
					switch (j) {
					case 0:
						fragment = BoardFirstFragment.newInstance();
						break;
					case 1:
						fragment = BoardSecondFragment.newInstance();
						break;
					case 2:
						fragment = SendRedpayFragment.newInstance();
						break;
					case 3:
						fragment = MyFragment.newInstance();
						break;
					}
					fragments[j] = fragment;
					mTransaction.add(R.id.fragment_container, fragment);
				}
				mTransaction.show(fragment);
			} else {
				bottomImages[j].setImageResource(bottomRes[j][0]);
				bottomTexts[j].setTextColor(getResources().getColor(
						R.color.app_text_color));
				if (fragments[j] != null) {
					mTransaction.hide(fragment);
				}
			}
		}
		// commitAllowingStateLoss avoids the exception a plain commit throws after
		// onSaveInstanceState, at the cost of possibly losing this change on restore.
		mTransaction.commitAllowingStateLoss();
	}

	/**
	 * 再次点击程序退出程序
	 */
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: presses at t and t+1500 ms pop all activities, while a
		// press at t+2500 ms shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - this.exitTime) > 2000L) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			this.exitTime = System.currentTimeMillis();
		} else {
			UIManager.getInstance().popAllActivity();
		}
	}

}
