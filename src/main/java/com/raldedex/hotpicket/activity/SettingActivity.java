/*
 * Settings screen whose seven menu rows and quit button all go to one click handler, which opens
 * other screens, the store listing, a version check, or logout. For the version check, getCode
 * fetches the server's edition string and compares it with the local code that onCreate stored in
 * appCode. When they differ, it shows an update dialog that opens the returned URL in a viewer.
 * Logout clears the stored login and preferences, starts LoginActivity, and finishes
 * BoardActivity's static instance and then this activity.
 */
package com.raldedex.hotpicket.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.SharedPreferencesHelper;
import com.raldedex.hotpicket.utils.Utils;
import com.raldedex.hotpicket.views.BaseDialog;
import com.raldedex.hotpicket.views.SheepTitle;
import com.raldedex.hotpicket.views.UpdateDialog;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * appCode holds the local version read in onCreate; editcode starts equal to it and is
	 * overwritten with the server's edition in getCode's success callback.
	 */
	private String appCode,editcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		appCode=Utils.getAppInfo(SettingActivity.this);
		editcode=appCode;
		// initView looks up views in activity_setting, so it must run after setContentView.
		initView();
	}

	@Override
	protected void initView() {
		// Every button shares this activity as listener; onClick tells them apart by view id.
		findViewById(R.id.id_quit_button).setOnClickListener(this);
		findViewById(R.id.setting_btn_1).setOnClickListener(this);
		findViewById(R.id.setting_btn_2).setOnClickListener(this);
		findViewById(R.id.setting_btn_3).setOnClickListener(this);
		findViewById(R.id.setting_btn_4).setOnClickListener(this);
		findViewById(R.id.setting_btn_5).setOnClickListener(this);
		findViewById(R.id.setting_btn_6).setOnClickListener(this);
		findViewById(R.id.setting_btn_7).setOnClickListener(this);
		SheepTitle title = this.getTitleBar(R.id.title);
		title.setTitleText("设置");
		title.setLeftImageAndClick(R.drawable.back_white,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						SettingActivity.this.finish();
					}
				});

	}
	@Override
	public void initData() {

	}
	//获取版本号
	public void getCode(){
		// Sends an asynchronous GET with no extra params, since the client id is already in the
		// URL query; results arrive only in the callbacks below.
		RequestParams params = new RequestParams();
		final String url="http://203.0.113.1/Interface/GetEditionNoNew.aspx?ClientID=2";
		HttpClients.get(this, url, params, new TextHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				MyApplication.getInstance().showShortToast("连接服务器失败，请检查网络！");
			}

			public void onSuccess(int statusCode, Header[] headers, String content) {
				// Expects a JSON object whose "data" array holds the edition info (editcode,
				// isqiang, url) in its first element.
				JSONArray array = JSONObject.parseObject(content).getJSONArray(
						"data");
				editcode=array.getJSONObject(0).getString("editcode");
				 // Any difference counts as an update, not only a higher value: local "1.2" vs
				 // server "1.3" shows a dialog, and "1.3" vs "1.3" shows the up-to-date toast.
				 if(!appCode.equals(editcode)){
					 String isqiang=array.getJSONObject(0).getString("isqiang");
					 // Declared final so the button listeners can capture it; it shadows the
					 // request url above.
					 final String url=array.getJSONObject(0).getString("url");
					 // isqiang "1" selects the UpdateDialog path, with cancel disabled and only
					 // the center button wired to open the url.
					 if("1".equals(isqiang)){
						 final BaseDialog mTipDlg;
							mTipDlg = new UpdateDialog(
									SettingActivity.this,
									R.style.my_tip_dialog, null, "");
							mTipDlg.show();
							mTipDlg.setContent("你好，发现最新版本"+editcode+"，请前往更新最新版本");
							mTipDlg.setSingleBtn(true);
							mTipDlg.setCancelable(false);
							mTipDlg.setOnCenterClickLsn(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									startActivity(intent);
								}
							});
					 }else{
						 
						 // Any other isqiang value, including null, uses a plain AlertDialog that
						 // cannot be cancelled by back; the neutral button opens the url, while
						 // the positive button has a null listener and only closes the dialog.
						 AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
						 builder.setCancelable(false);
						 builder.setTitle("升级");
						 builder.setMessage("你好，发现最新版本"+editcode+"，请前往更新最新新版本");
						 builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								startActivity(intent);
							}
						});
						 builder.setPositiveButton("取消", null);
						  builder.show();
				    }
				}else{
					MyApplication.getInstance().showShortToast("已经是最新版本！");
				}
				
			}

		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn_1:
			// Opens MainActivity with the intent action set to "setting".
			Intent myAccountIntent = new Intent(SettingActivity.this,
					MainActivity.class);
			myAccountIntent.setAction("setting");
			startActivity(myAccountIntent);
			break;
		case R.id.setting_btn_2:
			// Builds a market URI from this app's package name so a store app shows its listing.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.setting_btn_3:
			// 功能
			Intent gongnengIntent = new Intent(SettingActivity.this,
					GongNengJieShaoActivity.class);
			startActivity(gongnengIntent);
			break;
		case R.id.setting_btn_4:
			// 系统通知
			Intent sysMessIntent = new Intent(SettingActivity.this,
					SysmessageActivity.class);
			// Action "sysmessage" puts SysmessageActivity in notification mode; the help row below
			// opens the same activity with no action, which gives help mode.
			sysMessIntent.setAction("sysmessage");
			startActivity(sysMessIntent);
			break;
		case R.id.setting_btn_5:
			// 帮助
			Intent helpIntent = new Intent(SettingActivity.this,
					SysmessageActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.setting_btn_6:
			// 检查新版本
			getCode();
			break;
		case R.id.setting_btn_7:
			// 关于我们
			Intent aoutIntent = new Intent(SettingActivity.this,
					AboutUsActivity.class);
			startActivity(aoutIntent);
			break;
		case R.id.id_quit_button:
			// 退出
			LoginUtils.getInstance().setUsername("");
			LoginUtils.getInstance().setPwd("");
			SharedPreferencesHelper.getEditor().clear();
			SharedPreferencesHelper.getEditor().commit();
			// CLEAR_TOP with NEW_TASK brings up login. The board screen, if its static instance is
			// set, is finished explicitly along with this one.
			startActivity(new Intent(SettingActivity.this, LoginActivity.class).
					setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
			if(BoardActivity.instance!=null){
				BoardActivity.instance.finish();
			}
			finish();
			break;
		default:
			break;
		}

	}

}
