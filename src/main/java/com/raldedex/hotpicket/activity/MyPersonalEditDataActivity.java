/*
 * Edits one profile field and saves it to the server, returning the new text to the caller. The
 * caller chooses the field with the TAG_SIGN code and passes the current value in TAG_ITEMCONTENT,
 * the title in "text" and the server field type in "tpyeSign". The real-name code shows a single
 * name field; the other four codes share a larger text field, three of which get a length cap and
 * a live remaining-character counter. Saving posts the text with the user token and the type, and
 * only a reply whose parsed status is true finishes with RESULT_OK.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.SheepTitle;

import org.apache.http.Header;

public class MyPersonalEditDataActivity extends BaseActivity {
	private SheepTitle mTitleBar = null;
	public static final String TAG_SIGN = "tag_sign";
	public static final String TAG_ITEMCONTENT = "tag_itemcontent";
	public static final String TAG_POSITION = "tag_position";
	/**
	 * Request codes that also serve as the TAG_SIGN values choosing which field is edited.
	 */
	public static final int REQUSET = 1002;
	public static final int REQUSETSING = 1003;
	public static final int REQUSET_REALNAME = 1004;
	public static final int REQUSET_GONGSI = 1005;
	public static final int REQUSET_ADDRESS = 1006;
	private RelativeLayout id_name_layout,id_sign_layout;
	private EditText etMySign;
	private EditText name;
	/**
	 * Field code from TAG_SIGN; -10 when absent, in which case neither layout branch runs and
	 * saving sends an empty string.
	 */
	private int sign;
	private TextView id_sign_size;
	/**
	 * Counter limit; REQUSET, REQUSET_ADDRESS and REQUSET_GONGSI replace it with 10, 50 and 30 in
	 * initView.
	 */
	private int MAX_LENGTH = 70;
	/**
	 * Characters left before the limit, shown as remaining/limit.
	 */
	private int Rest_Length = MAX_LENGTH;
	private String title_text;
	private int tpyeSign;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_personal_edit_data);
		initView();
		// setTitleBar runs after initView because initView is where the title text is read from
		// the intent.
		setTitleBar();
	}

	@Override
	public void initData() {
		
	}

	@Override
	protected void initView() {
		id_name_layout = (RelativeLayout) findViewById(R.id.id_name_layout);
		id_sign_layout = (RelativeLayout) findViewById(R.id.id_sign_layout);
		etMySign = ((EditText) findViewById(R.id.et_my_sign));
		id_sign_size = (TextView) findViewById(R.id.id_sign_size);
		
		sign = getIntent().getIntExtra(TAG_SIGN, -10);
		title_text = getIntent().getStringExtra("text");
		tpyeSign = getIntent().getIntExtra("tpyeSign", -10);
		String value = getIntent().getStringExtra(TAG_ITEMCONTENT);
		if (REQUSET_REALNAME == sign) {
			id_name_layout.setVisibility(View.VISIBLE);
			id_sign_layout.setVisibility(View.GONE);
			name = (EditText) findViewById(R.id.et_my_name);
			name.setText(value);
			// Moves the cursor to the end of the prefilled text.
			name.setSelection(value.length());
		}else if (REQUSETSING == sign || REQUSET_GONGSI == sign || REQUSET_ADDRESS == sign || REQUSET == sign) {
			id_name_layout.setVisibility(View.GONE);
			id_sign_layout.setVisibility(View.VISIBLE);
			id_sign_size.setVisibility(View.VISIBLE);
			etMySign.setText(value);
			etMySign.setSelection(value.length());
		}
		
		// The sign code shows the large field without a counter, and no branch below gives it a
		// length filter or watcher.
		if (REQUSETSING == sign) {
			id_sign_size.setVisibility(View.GONE);
		}
		
		if (REQUSET == sign) {
			MAX_LENGTH = 10;
			Rest_Length = 10;
			// The filter caps what can be typed at the same limit the counter uses.
			InputFilter[] filters={new InputFilter.LengthFilter(10)};
			etMySign.setFilters(filters);
		}else if (REQUSET_ADDRESS == sign) {
			MAX_LENGTH = 50;
			Rest_Length = 50;
			InputFilter[] filters={new InputFilter.LengthFilter(50)};
			etMySign.setFilters(filters);
		}else if (REQUSET_GONGSI == sign) {
			MAX_LENGTH = 30;
			Rest_Length = 30;
			InputFilter[] filters={new InputFilter.LengthFilter(30)};
			etMySign.setFilters(filters);
		}
		
		if (REQUSET == sign || REQUSET_ADDRESS == sign || REQUSET_GONGSI == sign) {
			if (! Utils.isEmpty(value)) {
				// Initial counter, e.g. limit 10 with "abc" prefilled shows 7/10; with an empty
				// value the counter keeps its layout text until the first edit.
				id_sign_size.setText(Html.fromHtml("<font color=\"red\">"+(Rest_Length-value.length())+"/"+MAX_LENGTH+"</font>"));
			}
			etMySign.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// onTextChanged recomputes Rest_Length from the current length,
					// beforeTextChanged shows the previous count and afterTextChanged shows the
					// updated one, so the label follows each edit.
					if (Rest_Length >= 0) {
						Rest_Length = MAX_LENGTH - etMySign.getText().length();
					} else if (Rest_Length < 0) {
						Rest_Length = 0;
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					id_sign_size.setText(Html.fromHtml("<font color=\"red\">"+Rest_Length+"/"+MAX_LENGTH+"</font>"));
				}
				
				public void afterTextChanged(Editable s) {
					id_sign_size.setText(Html.fromHtml("<font color=\"red\">"+Rest_Length+"/"+MAX_LENGTH+"</font>"));
					if (Rest_Length > MAX_LENGTH) {
						int selectionEnd = etMySign.getSelectionEnd();
						s.delete(MAX_LENGTH,selectionEnd);
					}
				}
			});
		}
		
	}
	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText(title_text);
		mTitleBar.setLeftImageAndClick(R.drawable.back_white,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mTitleBar.setRightTextAndClick(R.string.my_personal_save,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String text = "";
						if (REQUSET_REALNAME == sign) {
							text = name.getText().toString();
						}else if (REQUSETSING == sign || REQUSET == sign || REQUSET_GONGSI == sign || REQUSET_ADDRESS == sign) {
							text = etMySign.getText().toString();
						}
						// The server field type comes from the "tpyeSign" extra, not from the
						// TAG_SIGN code.
						saveUserData(tpyeSign,text);
					}
				});
	}
	
	/**
	 * Key under which the saved text is returned to the caller.
	 */
	public static final String KEY_EDITED_VALUE = "key_user_id";
	private void saveUserData(final int type, final String value){
		
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("TypeID", type);
		params.put("Value1", value);
		
		String url = "http://203.0.113.2:8013/Interface/editUserInfo.aspx";
		HttpClients.post(getActivity(), url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				System.out.println(responseString);
				MyApplication.getInstance().showShortToast("修改失败");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[]headers, String responseString) {
				// The reply is parsed as a UserInfo; only a non-null object with a true status
				// counts as saved, and anything else shows the failure toast and keeps the screen
				// open.
				UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
				if(userInfo != null && userInfo.isStatus()) {
					Intent intent = new Intent();
					// Returns the text that was sent, not a value taken from the reply.
					intent.putExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE, value);
					setResult(RESULT_OK, intent);
					finish();
					MyApplication.getInstance().showShortToast("修改成功");
				} else {
					MyApplication.getInstance().showShortToast("修改失败");
				}
			}
		});
	}
}
