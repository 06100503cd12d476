/*
 * Runs a change-password screen. When LoginUtils holds a user name, the phone field is filled with
 * it and locked. The submit button runs changePassword, which checks that the phone is present and
 * that both password fields are 6 to 20 characters long. It then sends the first field as "oldpwd"
 * and the second as "newpwd", and finishes the activity when the parsed UserInfo reports success.
 * A watcher on the first password field drives three strength icons and a label in the same way as
 * on the reset screen.
 */
package com.raldedex.hotpicket.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

public class ReturnPasswordActivity extends BaseActivity {
	
	private SheepTitle mTitleBar;
	private EditText id_retrieve_password_password_et;
	private TextView id_retrieve_password_password_qr_tv;
	private EditText id_retrieve_password_password_again_et;
	private EditText id_retrieve_password_verifiction_et;
	private EditText id_retrieve_password_phone_et;
	private ImageView id_retrieve_password_password_one;
	private ImageView id_retrieve_password_password_two;
	private ImageView id_retrieve_password_password_three;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Field names match the reset screen's layout, so the same ids are looked up in this
		// layout.
		setContentView(R.layout.activity_reture_password);
		setTitleBar();
		initView();
	}	
	
	@Override
	public void initView() {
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
				changePassword();
			}
			
		});
		// The rated field is the one changePassword sends as "oldpwd".
		id_retrieve_password_password_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,	int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text skips the update, and any label other than weak, medium or strong
				// changes no icons but is still shown as text.
				if(s.toString().length() > 0){
					String strPassword = Utils.checkPassword(s.toString());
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
		// With a stored user name, both focusable flags are cleared so the user cannot focus or
		// edit the number and the request goes out for that account.
		if(!Utils.isEmpty(LoginUtils.getInstance().getUname())){
			id_retrieve_password_phone_et.setText(LoginUtils.getInstance().getUname());
			id_retrieve_password_phone_et.setFocusable(false);
			id_retrieve_password_phone_et.setFocusableInTouchMode(false);
		}
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Each check shows only the first failing toast, and the request is sent only when every check
	 * passes.
	 */
	private void changePassword() {
		if(checkInternet()){
			RequestParams r = new RequestParams();
			// Only emptiness is checked for the phone here; no format check runs on this screen.
			if(id_retrieve_password_phone_et != null&&id_retrieve_password_phone_et.getText().length() == 0){
				MyApplication.getInstance().showShortToast("请输入手机号");
			}else{
				r.put("username", id_retrieve_password_phone_et.getText().toString());
				if(id_retrieve_password_password_et == null||id_retrieve_password_password_et.getText().length() == 0){
					MyApplication.getInstance().showShortToast(R.string.login_toast_password);
				}else if(id_retrieve_password_password_et.getText().length() < 6||id_retrieve_password_password_et.getText().length() > 20){
					MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
				}else{
					// The first password field is sent as the current password, so the strength
					// meter rates that field.
					r.put("oldpwd", id_retrieve_password_password_et.getText().toString());
					if(id_retrieve_password_password_again_et == null||id_retrieve_password_password_again_et.getText().length() == 0){
						MyApplication.getInstance().showShortToast(R.string.login_toast_password);
					}else if(id_retrieve_password_password_again_et.getText().length() < 6||id_retrieve_password_password_again_et.getText().length() > 20){
						MyApplication.getInstance().showShortToast(R.string.login_toast_password_digit);
					}else{
						// The second field supplies the new password, and nothing compares it with
						// the first.
						r.put("newpwd", id_retrieve_password_password_again_et.getText().toString());
						String url = "http://203.0.113.10/Interface/upduserpwd.aspx";
						HttpClients.get(this, url, r, new TextHttpResponseHandler() {
							
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								System.out.println(responseString);
								MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
							}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, String responseString) {
								// A true status shows a success toast and closes the screen, a
								// false one shows the server message, and a null parse result
								// shows nothing.
								UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
								if(null != userInfo && userInfo.isStatus()) {
									MyApplication.getInstance().showShortToast("密码修改成功");
									ReturnPasswordActivity.this.finish();
								}else if (null != userInfo) {
									MyApplication.getInstance().showShortToast(userInfo.getMsg());
								}
							}
						});
					}
				}
			}
		}
	}

	private void setTitleBar() {
		mTitleBar = super.getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("修改密码");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {		
				ReturnPasswordActivity.this.finish();
			}
			
		});
	}	      

}
