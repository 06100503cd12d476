/*
 * Profile screen that fetches the user's info on start and fills one row per field. Text rows open
 * MyPersonalEditDataActivity for a result, and onActivityResult writes the returned value back
 * into the matching row. Sex is picked in a wheel dialog and saved directly, and the avatar comes
 * from the gallery or the camera, is written to a cache file, then uploaded. Industry, job and
 * work area are edited elsewhere and post a workareactivity event on EventBus, which makes this
 * screen fetch the info again.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.utils.WheelViewDialog;
import com.raldedex.hotpicket.views.AlbumOptionDialog;
import com.raldedex.hotpicket.views.BaseOptionDialog;
import com.raldedex.hotpicket.views.RoundImageView;
import com.raldedex.hotpicket.views.SheepTitle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.Header;

public class PersonalMessageActivity extends BaseActivity implements View.OnClickListener {
	private SheepTitle mTitleBar = null;
	/** 从相册选择 */
	public static final int REQUSET_ALBUM = 2001;
	/** 拍照 */
	public static final int REQUSET_CAMERA = 2002;

	private RoundImageView id_my_personal_image_icon;
	private TextView id_my_personal_user_tv;
	private TextView id_my_personal_sex_tv;
	private TextView id_my_personal_real_name_tv;
	private TextView id_my_personal_hangye_tv;
	private TextView id_my_personal_gongsi_tv;
	private TextView id_my_personal_gongsijianjie_tv;
	private TextView id_my_personal_address_tv;
	private TextView id_my_personal_zhiwei_tv;
	private TextView id_my_personal_gongzu_diqu_tv;

	/**
	 * Both dialogs are built on their first use and reused afterwards.
	 */
	private AlbumOptionDialog mAlbumDialog;
	private WheelViewDialog mSexDialog;
	/**
	 * Built once in onCreate from the app's default options, so avatars are cached in memory and
	 * on disk.
	 */
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_personal_message);
		options = MyApplication.getDefaultOptionBuilder().build();
		// Registered before initData starts the first request, and unregistered in onDestroy.
		EventBus.getDefault().register(this);

		setTitleBar();
		initView();
		initData();
	}

	@Override
	protected void initView() {
		id_my_personal_image_icon = (RoundImageView) findViewById(R.id.id_my_personal_image_icon);
		id_my_personal_user_tv = (TextView) findViewById(R.id.id_my_personal_user_tv);
		id_my_personal_sex_tv = (TextView) findViewById(R.id.id_my_personal_sex_tv);
		id_my_personal_real_name_tv = (TextView) findViewById(R.id.id_my_personal_real_name_tv);
		id_my_personal_hangye_tv = (TextView) findViewById(R.id.id_my_personal_hangye_tv);
		id_my_personal_gongsi_tv = (TextView) findViewById(R.id.id_my_personal_gongsi_tv);
		id_my_personal_gongsijianjie_tv = (TextView) findViewById(R.id.id_my_personal_gongsijianjie_tv);
		id_my_personal_address_tv = (TextView) findViewById(R.id.id_my_personal_address_tv);
		id_my_personal_zhiwei_tv = (TextView) findViewById(R.id.id_my_personal_zhiwei_tv);
		id_my_personal_gongzu_diqu_tv = (TextView) findViewById(R.id.id_my_personal_gongzu_diqu_tv);

		// 头像
		findViewById(R.id.id_my_personal_image_rl).setOnClickListener(this);
		// 昵称
		findViewById(R.id.id_my_personal_user_image_rl).setOnClickListener(this);
		// 性别
		findViewById(R.id.id_my_personal_user_sex_rl).setOnClickListener(this);
		// 修改密码
		findViewById(R.id.id_my_user_password_rl).setOnClickListener(this);
		// 真实姓名
		findViewById(R.id.id_my_user_real_name_rl).setOnClickListener(this);
		// 行业
		findViewById(R.id.id_my_user_hangye_rl).setOnClickListener(this);
		// 公司名称
		findViewById(R.id.id_my_user_gongsi_rl).setOnClickListener(this);
		// 公司简介
		findViewById(R.id.id_my_user_gongsijianjie_rl).setOnClickListener(this);
		// 地址
		findViewById(R.id.id_my_user_address_rl).setOnClickListener(this);
		// 职位
		findViewById(R.id.id_my_user_zhiwei_rl).setOnClickListener(this);
		// 工作地区
		findViewById(R.id.id_my_user_gongzu_diqu_rl).setOnClickListener(this);
	}

	/** 获取用户信息 */
	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		// This fetch sends the LoginUtils token under "username". The edit and upload requests
		// send the MyApplication token under "userID".
		params.put("username", LoginUtils.getInstance().getToken());
		String url = "http://203.0.113.10/Interface/getUserInfoByID.aspx";
		HttpClients.get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
				if (userInfo.isStatus()) {
					setDetailData(userInfo.getData());
				} else {
					MyApplication.getInstance().showShortToast(userInfo.getMsg());
				}
			}
		});
	}

	private void setDetailData(ArrayList<UserInfo.user> data) {
		// Only the first user in data is displayed.
		UserInfo.user user = data.get(0);
		// ImageLoader loads the headico URL into the round image view asynchronously.
		ImageLoader.getInstance().displayImage(user.getHeadico(), id_my_personal_image_icon, options);
		id_my_personal_user_tv.setText(user.getName());
		id_my_personal_sex_tv.setText(user.getSex());
		id_my_personal_real_name_tv.setText(user.getRealname());
		id_my_personal_hangye_tv.setText(user.getIndustry());
		id_my_personal_gongsi_tv.setText(user.getCompany());
		id_my_personal_gongsijianjie_tv.setText(user.getCompanyinfo());
		id_my_personal_address_tv.setText(user.getAddress());
		id_my_personal_zhiwei_tv.setText(user.getPosition());
		id_my_personal_gongzu_diqu_tv.setText(user.getWorkarea());
	}

	private void setTitleBar() {
		mTitleBar = getTitleBar(R.id.mt_bar_layout);
		mTitleBar.setTitleText("个人资料");
		mTitleBar.setLeftImageAndClick(R.drawable.back_white, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_my_personal_image_rl:
			showAlbumDialog();
			break;
		case R.id.id_my_personal_user_image_rl:
			// Each toEditData call pairs a request code with a TypeID number. onActivityResult
			// uses the request code to pick the row; for the nickname, code REQUSET and TypeID 1
			// bring the new text back into id_my_personal_user_tv.
			toEditData(MyPersonalEditDataActivity.REQUSET, 1, "昵称", id_my_personal_user_tv);
			break;
		case R.id.id_my_personal_user_sex_rl:
			showSexDialog();
			break;
		case R.id.id_my_user_password_rl:
			startActivity(new Intent(this, ReturnPasswordActivity.class));
			break;
		case R.id.id_my_user_real_name_rl:
			toEditData(MyPersonalEditDataActivity.REQUSET_REALNAME, 3, "真实姓名", id_my_personal_real_name_tv);
			break;
		case R.id.id_my_user_hangye_rl:
			// Industry, job and work area return no result here; this screen refreshes them
			// through the workareactivity event instead.
			startActivity(new Intent(this, TradeActivity.class));
			break;
		case R.id.id_my_user_gongsi_rl:
			toEditData(MyPersonalEditDataActivity.REQUSET_GONGSI, 5, "公司名称", id_my_personal_gongsi_tv);
			break;
		case R.id.id_my_user_gongsijianjie_rl:
			toEditData(MyPersonalEditDataActivity.REQUSETSING, 6, "公司简介", id_my_personal_gongsijianjie_tv);
			break;
		case R.id.id_my_user_address_rl:
			toEditData(MyPersonalEditDataActivity.REQUSET_ADDRESS, 7, "地址", id_my_personal_address_tv);
			break;
		case R.id.id_my_user_zhiwei_rl:
			startActivity(new Intent(this, ZhiWeiActivity.class));
			break;
		case R.id.id_my_user_gongzu_diqu_rl: {
			Intent intent = new Intent(this, WorkAreActivity.class);
			// The work-area screen gets the int 1 under "text", while toEditData puts a title
			// string under the same key.
			intent.putExtra("text", 1);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/** 打开编辑页，typeId 为 editUserInfo.aspx 的 TypeID */
	private void toEditData(int sign, int typeId, String title, TextView valueView) {
		Intent intent = new Intent(this, MyPersonalEditDataActivity.class);
		intent.putExtra(MyPersonalEditDataActivity.TAG_SIGN, sign);
		// The row's current text is passed so the edit page starts from the value shown.
		intent.putExtra(MyPersonalEditDataActivity.TAG_ITEMCONTENT, valueView.getText().toString());
		intent.putExtra("text", title);
		intent.putExtra("tpyeSign", typeId);
		// The sign also serves as the request code, which is how onActivityResult knows which row
		// to update.
		startActivityForResult(intent, sign);
	}

	private void showSexDialog() {
		// The sex array and the target TextView are set only when the dialog is first created.
		if (mSexDialog == null) {
			mSexDialog = new WheelViewDialog(this, R.style.my_popwin_dialog);
			mSexDialog.updateDatas(getResources().getStringArray(R.array.sex));
			mSexDialog.setView(id_my_personal_sex_tv);
			mSexDialog.setOnItemSelLsn(new WheelViewDialog.OnItemSelectLsn() {

				@Override
				public void onItemSel(String text, TextView view) {
					// TypeID 2 is the sex field. The row changes only after the server reports
					// success.
					saveUserData(2, text, view);
				}
			});
		}
		mSexDialog.show();
	}

	/** 修改用户信息，成功后更新该行 */
	private void saveUserData(int type, final String value, final TextView view) {
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		params.put("TypeID", type);
		params.put("Value1", value);
		String url = "http://203.0.113.20:8013/Interface/editUserInfo.aspx";
		HttpClients.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println(responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
				if (userInfo.isStatus()) {
					// The captured value and view update exactly the row that was edited, with
					// exactly the text that was sent.
					view.setText(value);
					MyApplication.getInstance().showShortToast("修改成功");
				} else {
					MyApplication.getInstance().showShortToast("修改失败");
				}
			}
		});
	}

	private void showAlbumDialog() {
		if (mAlbumDialog == null) {
			// The dialog is placed at the bottom of the window, full width, with wrap-content
			// height.
			mAlbumDialog = new AlbumOptionDialog(this, R.style.my_popwin_dialog, true,
					R.layout.dialog_activity_album_options, 1.0f, Gravity.BOTTOM, 0, 0,
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			mAlbumDialog.setmOnOptionClickListener(new BaseOptionDialog.OnOptionClickListener() {

				@Override
				public void clickView(int viewId) {
					// The dialog is dismissed first, so it closes whichever button was clicked.
					mAlbumDialog.dismiss();
					if (viewId == R.id.upload_pic_btn) {
						// Gallery pick: onActivityResult copies the image at the returned URI into
						// a cache file.
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, REQUSET_ALBUM);
					} else if (viewId == R.id.edit_pic_btn) {
						// No output URI is given, so the camera returns a small Bitmap in the
						// "data" extra, which onActivityResult saves.
						startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUSET_CAMERA);
					}
				}
			});
		}
		mAlbumDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without an Intent are ignored for every request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case MyPersonalEditDataActivity.REQUSET:
			// Edit results carry the new text under KEY_EDITED_VALUE.
			id_my_personal_user_tv.setText(data.getStringExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE));
			break;
		case MyPersonalEditDataActivity.REQUSET_REALNAME:
			id_my_personal_real_name_tv.setText(data.getStringExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE));
			break;
		case MyPersonalEditDataActivity.REQUSET_GONGSI:
			id_my_personal_gongsi_tv.setText(data.getStringExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE));
			break;
		case MyPersonalEditDataActivity.REQUSETSING:
			id_my_personal_gongsijianjie_tv.setText(data.getStringExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE));
			break;
		case MyPersonalEditDataActivity.REQUSET_ADDRESS:
			id_my_personal_address_tv.setText(data.getStringExtra(MyPersonalEditDataActivity.KEY_EDITED_VALUE));
			break;
		case REQUSET_ALBUM:
			// A pick that returns no URI is ignored.
			if (data.getData() != null) {
				uploadHeadico(copyToFile(data.getData()));
			}
			break;
		case REQUSET_CAMERA:
			// The instanceof check skips a missing or non-Bitmap "data" extra instead of failing
			// the cast.
			if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
				uploadHeadico(saveToFile((Bitmap) data.getExtras().get("data")));
			}
			break;
		default:
			break;
		}
	}

	/** 把相册里选中的图片复制到缓存文件 */
	private File copyToFile(Uri uri) {
		// Gallery and camera write the same file in the cache dir, so each new avatar overwrites
		// the previous one.
		File file = new File(getCacheDir(), "headico.jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null, which uploadHeadico reports as a failed image read.
			return null;
		} finally {
			// Errors while closing are caught here, so they do not replace the file or the null
			// already being returned.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 把拍到的照片存到缓存文件 */
	private File saveToFile(Bitmap bitmap) {
		File file = new File(getCacheDir(), "headico.jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The photo is encoded as JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 上传头像 */
	private void uploadHeadico(File file) {
		// A null file means copyToFile or saveToFile failed.
		if (file == null) {
			MyApplication.getInstance().showShortToast("读取图片失败");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("userID", MyApplication.getInstance().getToken());
		try {
			// Added as a multipart file part with type image/jpeg. RequestParams throws if the
			// file cannot be found, which leads to the same message.
			params.put("file", file, "image/jpeg");
		} catch (Exception e) {
			MyApplication.getInstance().showShortToast("读取图片失败");
			return;
		}
		String url = "http://203.0.113.1/Interface/uploadHeadico.aspx";
		HttpClients.post(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				MyApplication.getInstance().showShortToast("上传失败");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
				if (userInfo.isStatus()) {
					// The server returns the new avatar URL in the first data entry. It is shown
					// here and posted as a "touxiang" event for other screens.
					String headico = userInfo.getData().get(0).getHeadico();
					ImageLoader.getInstance().displayImage(headico, id_my_personal_image_icon, options);
					EventBus.getDefault().post(new CommonEvents("touxiang", headico));
					MyApplication.getInstance().showShortToast("上传成功");
				} else {
					MyApplication.getInstance().showShortToast(userInfo.getMsg());
				}
			}
		});
	}

	/** 行业、职位、工作地区修改后重新获取用户信息 */
	public void onEventMainThread(CommonEvents event) {
		// Only workareactivity events, compared ignoring case, trigger a reload; ZhiWeiActivity
		// posts one after a successful save.
		if ("workareactivity".equalsIgnoreCase(event.getEventsName())) {
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
