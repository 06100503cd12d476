/*
 * Collects a withdrawal bank account and registers it with the server, then returns the saved card
 * to the caller. The bank is chosen in MoneyBankListActivity under request code 101, and its
 * result fills bankName, bankId and bankType. The phone field is prefilled with the logged-in
 * username and is used to request an SMS code. A successful code request starts a MyCount
 * countdown that swaps the send icon for a seconds label; the field time holds the remaining
 * milliseconds so only one countdown runs. Pressing the finish icon validates the fields in order,
 * posts them with the token, and on success finishes with RESULT_OK and the first returned card's
 * fields as extras.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.MoneyBankFristEntity;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.views.SheepTitle;

import java.util.List;

import org.apache.http.Header;

public class AddBankActivity extends BaseActivity implements View.OnClickListener {

	EditText id_name;
	TextView id_bank_type;
	EditText id_bank_code;
	TextView id_bank_phone;
	EditText id_bank_verifiction;
	ImageView id_add_bank_verifiction_iv;
	ImageView id_wangcheng;
	TextView id_verifiction_time_tv;
	/**
	 * Milliseconds left in the running code countdown, written by MyCount; 0 means no countdown is
	 * running, and sendVerifiction checks for that before starting one.
	 */
	long time = 0;
	/**
	 * bankType, bankId and bankName are filled only from the bank list's result, so they stay null
	 * until a bank is picked; saveData sends them as bankType, bank_ID and bankName.
	 */
	String bankType;
	String bankId;
	String bankName;
	/**
	 * Held so onDestroy can cancel it; a new one is created only while time is 0.
	 */
	private MyCount mc;

	/**
	 * 初始化数据
	 * 
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank);
		setTitleBar();
		initView();
		initData();
	}

	/************ 初始化数据--开始 ************/

	private SheepTitle mTitleBar = null;
	/**
	 * Seconds; sendVerifiction multiplies this by 1000, giving a 60000 ms countdown with 1000 ms
	 * ticks.
	 */
	private int registCodeValidTime = 60; // 验证码有效时间

	/**
	 * 初始化头部
	 */

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("添加提现账户");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {

					public void onClick(View v) {
						AddBankActivity.this.finish();
					}
				});
	}

	/**
	 * 加载控件
	 */
	protected void initView() {
		id_name = (EditText) findViewById(R.id.id_name);
		id_bank_type = (TextView) findViewById(R.id.id_bank_type);
		id_bank_code = (EditText) findViewById(R.id.id_bank_code);
		id_bank_phone = (TextView) findViewById(R.id.id_bank_phone);
		id_bank_verifiction = (EditText) findViewById(R.id.id_bank_verifiction);
		id_add_bank_verifiction_iv = (ImageView) findViewById(R.id.id_add_bank_verifiction_iv);
		id_wangcheng = (ImageView) findViewById(R.id.id_wangcheng);
		id_verifiction_time_tv = (TextView) findViewById(R.id.id_verifiction_time_tv);
		id_bank_type.setOnClickListener(this);
		id_add_bank_verifiction_iv.setOnClickListener(this);
		id_wangcheng.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The phone that receives the SMS code and is sent as telphone comes from the login
		// username.
		id_bank_phone.setText(LoginUtils.getInstance().getUsername());
	}

	/**
	 * 选取到银行卡信息
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 101 is handled; a cancelled pick leaves the previous
		// selection and label unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 获取到银行信息
			case 101:
				Bundle b = data.getExtras(); // data为B中回传的Intent
				bankName = b.getString("bankName");
				bankId = b.getString("bankId");
				bankType = b.getString("bankType");
				// bankType "1" gets a savings-card prefix on the label; any other type shows the
				// bare bank name.
				if ("1".equals(bankType)) {
					id_bank_type.setText("储蓄卡  " + bankName);
				} else {
					id_bank_type.setText(bankName);
				}
				break;
			}
		}
	}

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// 选择银行卡类型
		case R.id.id_bank_type:
			Intent intent = new Intent(getActivity(), MoneyBankListActivity.class);
			// Once a bank has been picked the label is non-empty, so the current bankType and
			// bankId are handed to the list with the request.
			if (id_bank_type != null && id_bank_type.getText().length() != 0) {
				intent.putExtra("bank_type_value", bankType);
				intent.putExtra("bankId_value", bankId);
			}
			// Request code 101 routes the chosen bank back to onActivityResult.
			startActivityForResult(intent, 101);
			break;
		case R.id.id_add_bank_verifiction_iv:
			sendVerifiction();
			break;
		case R.id.id_wangcheng:
			saveData();
			break;
		}
	}

	/**
	 * 保存数据到后台
	 */
	private void saveData() {
		RequestParams params = null;
		params = new RequestParams();
		// Each check runs only when the previous field passed, so the first empty field in the
		// order name, bank type, card number, code gets the toast and nothing is sent.
		if (id_name != null && id_name.getText().length() == 0) {
			MyApplication.getInstance().showShortToast("请输入持卡人姓名");
		} else {
			params.put("cardName", id_name.getText());
			if (id_bank_type != null && id_bank_type.getText().length() == 0) {
				MyApplication.getInstance().showShortToast("请选择银行卡类型");
			} else {
				// The picked bankType value is sent, not the label text; the label check above
				// only proves that a pick was made.
				params.put("bankType", bankType);
				if (id_bank_code != null && id_bank_code.getText().length() == 0) {
					MyApplication.getInstance().showShortToast("请输入银行卡号");
				} else {
					params.put("bankCard", id_bank_code.getText());
					params.put("telphone", id_bank_phone.getText().toString());
					if (id_bank_verifiction != null
							&& id_bank_verifiction.getText().length() == 0) {
						MyApplication.getInstance().showShortToast("请输入验证码");
					} else {
						params.put("msgCode", id_bank_verifiction.getText());
						// userID is filled with the app token.
						params.put("userID", MyApplication.getInstance()
								.getToken());
						params.put("bankName", bankName);
						params.put("bank_ID", bankId);
						String url = "http://203.0.113.1/Interface/addCard.aspx";
						HttpClients.post(getActivity(), url, params,
								new TextHttpResponseHandler() {

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											String responseString,
											Throwable throwable) {
										MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											String responseString) {
										JSONObject object = JSONObject
												.parseObject(responseString);
										String msg = object.getString("msg");
										boolean status = object
												.getBoolean("status");
										// On a true status the data array is parsed into
										// MoneyBankFristEntity items and the first one, if any, is
										// copied into the result Intent; with an empty array the
										// caller still gets RESULT_OK, only without the Save
										// extras.
										if (status) {
											List<MoneyBankFristEntity> moneyBankFristEntitiesList = null;
											if (responseString != null) {
												JSONObject resultObject = JSONObject
														.parseObject(responseString);
												JSONArray array = resultObject
														.getJSONArray("data");
												moneyBankFristEntitiesList = JSONArray
														.parseArray(
																array.toJSONString(),
																MoneyBankFristEntity.class);
											}
											Intent intent = new Intent();
											if (moneyBankFristEntitiesList != null
													&& moneyBankFristEntitiesList
															.size() > 0) {
												intent.putExtra(
														"bankIdSave",
														moneyBankFristEntitiesList
																.get(0).getBankID());
												intent.putExtra(
														"showTextSave",
														moneyBankFristEntitiesList
																.get(0)
																.getShowText());
												intent.putExtra(
														"Bank_IDSave",
														moneyBankFristEntitiesList
																.get(0).getBank_ID());
												intent.putExtra(
														"BankTypeSave",
														moneyBankFristEntitiesList
																.get(0).getBankType());
												intent.putExtra(
														"BankCardSave",
														moneyBankFristEntitiesList
																.get(0)
																.getBankCard());
											}
											AddBankActivity.this.setResult(
													RESULT_OK, intent);
											AddBankActivity.this.finish();
										} else {
											// A false status shows the server's msg and keeps the
											// screen open, so the user can correct the input and
											// submit again.
											Toast.makeText(getActivity(), msg,
													Toast.LENGTH_LONG).show();
										}
									}
								});
					}
				}
			}
		}

	}

	/**
	 * 获取验证码
	 */
	private void sendVerifiction() {
		RequestParams params = null;
		params = new RequestParams();
		// The phone comes from the username, so this toast appears only when that username is
		// empty.
		if (id_bank_phone != null && id_bank_phone.getText().length() == 0) {
			MyApplication.getInstance().showShortToast("请输入手机号");
		} else {
			params.put("telphone", id_bank_phone.getText().toString());
			String url = "http://203.0.113.1/Interface/getMsgCode.aspx";
			HttpClients.get(getActivity(), url, params,
					new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							System.out.println(responseString);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							JSONObject object = JSONObject
									.parseObject(responseString);
							String status = object.getString("status");
							// status is read as a string and compared ignoring case, so "true" and
							// "TRUE" both count as sent.
							if (status.equalsIgnoreCase("true")) {
								MyApplication.getInstance().showShortToast(
										"发送成功");
								// A nonzero time means a countdown is already ticking, so another
								// success does not start a second timer.
								if (time == 0) {
									mc = new MyCount(
											registCodeValidTime * 1000, 1000);
									mc.start();
								}
							} else {
								Toast.makeText(getActivity(),
										object.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Counts down the resend wait, writing the remaining milliseconds into time and switching
	 * between the seconds label and the send icon.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resetting time to 0 lets the next successful request start a fresh countdown; the
			// label is hidden and the send icon restored.
			time = 0;
			id_verifiction_time_tv.setVisibility(View.GONE);
			id_add_bank_verifiction_iv.setVisibility(View.VISIBLE);
			id_add_bank_verifiction_iv
					.setImageResource(R.drawable.hotpicket_regist_send_verifiction_icon);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59400 ms left shows as 59 seconds.
			time = millisUntilFinished;
			id_verifiction_time_tv.setVisibility(View.VISIBLE);
			id_add_bank_verifiction_iv.setVisibility(View.GONE);
			id_verifiction_time_tv.setText("等待(" + (millisUntilFinished / 1000)
					+ ")秒");
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from touching this activity's views after it is destroyed; mc is
		// still null if no code was ever sent.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}
}
