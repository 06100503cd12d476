/*
 * Runs a password-reset screen for a phone number. Tapping the verification icon checks the
 * network and the phone format. checkUser then asks the server whether the number is registered,
 * and on a true status sendVerifiction requests a code and starts a MyCount countdown that swaps
 * the icon for a waiting label. The submit button runs retrievePassword, which validates the
 * phone, the new password, its confirmation and the code before sending the reset request, and
 * finishes the activity on success. A watcher on the password field drives three strength icons
 * and a label, and onDestroy stops any running countdown.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

public class RetrievePasswordActivity extends BaseActivity {
		
	private SheepTitle mTitleBar;
	private EditText id_retrieve_password_password_et;
	private TextView id_retrieve_verifiction_time_tv;
	private TextView id_retrieve_password_password_qr_tv;
	private EditText id_retrieve_password_password_again_et;
	private EditText id_retrieve_password_verifiction_et;
	private EditText id_retrieve_password_phone_et;
	private ImageView id_retrieve_password_verifiction_iv;
	private ImageView id_retrieve_password_password_one;
	private ImageView id_retrieve_password_password_two;
	private ImageView id_retrieve_password_password_three;
	/**
	 * Countdown started after each successful code request; stays null until the first one, which
	 * is why onDestroy checks it before cancelling.
	 */
	private MyCount mc ;
	/**
	 * Seconds the send icon stays hidden; sendVerifiction turns it into milliseconds, so 60 gives
	 * a 60000 ms timer ticking every 1000 ms.
	 */
	private int registCodeValidTime = 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		setTitleBar();
		initView();
	}
	
	private void setTitleBar() {
		mTitleBar = super.getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("密码");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {		
				RetrievePasswordActivity.this.finish();
			}
			
		});
	}	
	
	@Override
	public void initView() {
		id_retrieve_verifiction_time_tv = (TextView) findViewById(R.id.id_retrieve_verifiction_time_tv);
		id_retrieve_password_verifiction_iv = (ImageView) findViewById(R.id.id_retrieve_password_verifiction_iv);
		id_retrieve_password_phone_et = (EditText) findViewById(R.id.id_retrieve_password_phone_et);
		id_retrieve_password_password_et = (EditText) findViewById(R.id.id_retrieve_password_password_et);		
		id_retrieve_password_password_again_et = (EditText) findViewById(R.id.id_retrieve_password_password_again_et);
		id_retrieve_password_verifiction_et = (EditText) findViewById(R.id.id_retrieve_password_verifiction_et);
		id_retrieve_password_password_qr_tv = (TextView) findViewById(R.id.id_retrieve_password_password_qr_tv);
		id_retrieve_password_password_one = (ImageView) findViewById(R.id.id_retrieve_password_password_one);
		id_retrieve_password_password_two = (ImageView) findViewById(R.id.id_retrieve_password_password_two);
		id_retrieve_password_password_three = (ImageView) findViewById(R.id.id_retrieve_password_password_three);
		findViewById(R.id.id_retrieve_password_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				retrievePassword();
			}
			
		});
		// The icon never requests a code directly: it first needs network, a non-empty phone and a
		// valid format, then checkUser must confirm registration before sendVerifiction runs.
		findViewById(R.id.id_retrieve_password_verifiction_iv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				if(checkInternet()){
					// An empty field only shows a prompt; any non-empty text goes on to the format
					// check in LoginUtils.
					if(id_retrieve_password_phone_et != null&&id_retrieve_password_phone_et.getText().length() == 0){
						MyApplication.getInstance().showShortToast("请输入手机号");
					}else if (LoginUtils.getInstance().isMobileNO(id_retrieve_password_phone_et.getText().toString())) {
						checkUser(id_retrieve_password_phone_et.getText().toString());
					}else{
						MyApplication.getInstance().showShortToast("手机号格式不对");
					}
				}
			}
		});	
		
		// Live strength meter: each edit of the new-password field re-rates it and repaints the
		// three icons and the label.
		id_retrieve_password_password_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text skips the update, so after deleting everything the icons and label
				// keep their last state.
				if(s.toString().length() > 0){
					String strPassword = Utils.checkPassword(s.toString());
					// Weak lights one icon, medium two and strong all three; any other label from
					// Utils.checkPassword leaves the icons as they were but is still shown by the
					// setText below.
					if("弱".equals(strPassword)){
						id_retrieve_password_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
						id_retrieve_password_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
						id_retrieve_password_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
					}else if("中".equals(strPassword)){
						id_retrieve_password_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
						id_retrieve_password_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
						id_retrieve_password_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_n);
					}else if("强".equals(strPassword)){
						id_retrieve_password_password_one.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
						id_retrieve_password_password_two.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
						id_retrieve_password_password_three.setImageResource(R.drawable.hotpicket_regist_password_strong_icon_s);
					}
					id_retrieve_password_password_qr_tv.setText(strPassword);
				}
			}	
		});
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Checks that the phone number is registered before sending a verification code.
	 *
	 * @param name
	 */
	void checkUser(String name){
		// The number is sent as "username", the same key retrievePassword uses for the reset
		// request.
		RequestParams r = new RequestParams();
		r.put("username", name);
		HttpClients.get(this, "http://203.0.113.10/Interface/ckUserStatus.aspx",r, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,  String responseString) {
				// The status field is compared ignoring case, so "True" or "TRUE" also count as
				// registered; any other value shows the not-registered toast and sends no code.
				JSONObject js = JSONObject.parseObject(responseString);
				if(js.getString("status").equalsIgnoreCase("true")){
					sendVerifiction();
				}else{
					Toast.makeText(RetrievePasswordActivity.this, "您的手机未注册！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Only called from checkUser's success path, so the phone format has already been checked;
	 * here it only rechecks network and emptiness, since the field can change while the request
	 * runs.
	 */
	private void sendVerifiction() {
		if(checkInternet()){
			if(id_retrieve_password_phone_et != null&&id_retrieve_password_phone_et.getText().length() == 0){
				MyApplication.getInstance().showShortToast("请输入手机号");
			}else{
				RequestParams r = new RequestParams();
				// This endpoint takes the number under "telphone", not the "username" key the
				// other requests use.
				r.put("telphone", id_retrieve_password_phone_et.getText().toString());
				String url = "http://203.0.113.10/Interface/getMsgCode.aspx";
				HttpClients.get(this, url, r, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						System.out.println(responseString);
						MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						JSONObject js = JSONObject.parseObject(responseString);
						if(js.getString("status").equalsIgnoreCase("true")){
							MyApplication.getInstance().showShortToast("发送成功");
							// From the first tick MyCount hides the send icon, so no new request
							// can start from it until onFinish shows it again.
							mc = new MyCount(registCodeValidTime * 1000, 1000);
							mc.start();
						}else{
							// On failure the server's own "msg" text is shown instead of a fixed
							// message.
							Toast.makeText(RetrievePasswordActivity.this, js.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Checks run in a fixed order (network, phone present, phone format, password, confirmation,
	 * match, code), and only the first failing one shows a toast; the request goes out only when
	 * every check passes.
	 */
	private void retrievePassword() {
		if(checkInternet()){
			// Parameters are added as each check passes, but the map is sent only from the
			// innermost branch, so a partly filled map is simply dropped.
			RequestParams r = new RequestParams();
			if(id_retrieve_password_phone_et != null&&id_retrieve_password_phone_et.getText().length() == 0){
				MyApplication.getInstance().showShortToast("请输入手机号");
			}else if (LoginUtils.getInstance().isMobileNO(id_retrieve_password_phone_et.getText().toString())) {
				r.put("username", id_retrieve_password_phone_et.getText().toString());
				if(id_retrieve_password_password_et == null||id_retrieve_password_password_et.getText().length() == 0){
					MyApplication.getInstance().showShortToast(R.string.login_toast_password);
				}else if(id_retrieve_password_password_et.getText().length() < 6||id_retrieve_password_password_et.getText().length() > 20){
					MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
				}else{
					r.put("newpwd", id_retrieve_password_password_et.getText().toString());
					if(id_retrieve_password_password_again_et == null||id_retrieve_password_password_again_et.getText().length() == 0){
						MyApplication.getInstance().showShortToast(R.string.login_toast_password);
					}else if(id_retrieve_password_password_again_et.getText().length() < 6||id_retrieve_password_password_again_et.getText().length() > 20){
						MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
					}else{
						// Both entries are compared only after each has passed the length checks,
						// so a mismatch toast always refers to two validly sized passwords.
						if (!id_retrieve_password_password_et.getText().toString().equals(id_retrieve_password_password_again_et.getText().toString())) {
							MyApplication.getInstance().showShortToast(R.string.retrieve_again_password);
						}else if( TextUtils.isEmpty(id_retrieve_password_verifiction_et.getText().toString())){
							Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
						}else{
							// The code is sent as typed; whether it is correct is left to the
							// server.
							r.put("code", id_retrieve_password_verifiction_et.getText().toString());
							String url = "http://203.0.113.10/Interface/forgetpwd.aspx";
							HttpClients.get(this, url, r, new TextHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, String responseString,
										Throwable throwable) {
									System.out.println(responseString);
									MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString) {
									// The response is mapped to UserInfo; a true status finishes
									// the screen, a false one shows the server message, and a null
									// result shows nothing.
									UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
									if(null != userInfo && userInfo.isStatus()) {
										MyApplication.getInstance().showShortToast("找回密码成功");
										RetrievePasswordActivity.this.finish();
									}else if (null != userInfo) {
										MyApplication.getInstance().showShortToast(userInfo.getMsg());
									}
								}
							});
						}
					}
				}
			}else{
				MyApplication.getInstance().showShortToast("手机号格式不对");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mc != null) {
			mc.cancel();
		}
	}
	
	/*定义一个倒计时的内部类*/
    class MyCount extends CountDownTimer {
        /**
         * millisInFuture is the total run time and countDownInterval the gap between onTick calls,
         * both in milliseconds.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
        	super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
        	// Restores the send icon and its image so a new code can be requested.
        	id_retrieve_verifiction_time_tv.setVisibility(View.GONE);
        	id_retrieve_password_verifiction_iv.setVisibility(View.VISIBLE);
        	id_retrieve_password_verifiction_iv.setImageResource(R.drawable.hotpicket_regist_send_verifiction_icon);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        	id_retrieve_verifiction_time_tv.setVisibility(View.VISIBLE);
        	id_retrieve_password_verifiction_iv.setVisibility(View.GONE);
        	// Integer division floors the remaining time, so 59500 ms shows as 59 seconds.
        	id_retrieve_verifiction_time_tv.setText("等待("+millisUntilFinished / 1000+")秒");
        }
    }         

}
