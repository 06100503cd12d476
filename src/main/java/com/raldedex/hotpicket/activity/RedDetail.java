/*
 * Shows the details of one red packet opened from a list, loaded from the server by the bagID
 * Intent extra. onCreate reads the extras, binds the views, starts the request in initData, wires
 * clicks in initView, then sizes the ad image. A non-empty mType other than "0" switches to the
 * enterprise block and detail button with a taller image. The response fills the name, amount,
 * message, avatars and ad image from the first returned entry and stores advUrl, which the header
 * and button clicks use to open Adv. A false status opens LoginActivity instead.
 */
package com.raldedex.hotpicket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.RedPicketEntity;
import com.raldedex.hotpicket.image.ImageUtils;
import com.raldedex.hotpicket.utils.AbstractJsonResponseRequest;
import com.raldedex.hotpicket.views.RoundImageView;

import java.util.List;

import org.apache.http.Header;

/**
 * 红包领取详情
 */
public class RedDetail extends BaseActivity {
	TextView mMoneyTv;
	TextView mNameTv;
	TextView mMessageTv;
	ImageView iv_advimg, mImgBackBtn;
	RoundImageView head_icon, qiye_icon;
	/**
	 * First entry of the server response; null until a request succeeds with data.
	 */
	RedPicketEntity mEntity;
	String price;
	String advUrl;
	Button btn_adv_detail;
	String mType;
	String bagID;
	String bagStr;
	/**
	 * Optional amount extra; when present it replaces the server's grab price as the displayed
	 * amount.
	 */
	String money;
	TextView tv_tip_hongbao, name_qiye, money_qiye, tv_detail_title,
			tvLiuYan;
	RelativeLayout top_layout;
	int mPaygeType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackge_detail_rob);
		// Bundle.getInt returns 0 when the "type" key is absent.
		mPaygeType = getIntent().getExtras().getInt("type");
		bagID = getIntent().getStringExtra("bagID");
		mType = getIntent().getStringExtra("mType");
		bagStr = getIntent().getStringExtra("string");
		money = getIntent().getStringExtra("money");
		Log.v("红包", bagStr + "");

		mMoneyTv = (TextView) findViewById(R.id.money);
		mNameTv = (TextView) findViewById(R.id.name);
		tv_tip_hongbao = (TextView) findViewById(R.id.tv_tip_hongbao);
		name_qiye = (TextView) findViewById(R.id.name_qiye);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tvLiuYan = (TextView) findViewById(R.id.tv_liuyan);
		// Only the two tip and title views take bagStr here; the response handler may overwrite
		// them later.
		if (!"".equals(bagStr) || bagStr == null) {
			tv_tip_hongbao.setText(bagStr);
			tv_detail_title.setText(bagStr);

		}

		mMessageTv = (TextView) findViewById(R.id.tip_1);
		iv_advimg = (ImageView) findViewById(R.id.iv_advimg);
		head_icon = (RoundImageView) findViewById(R.id.head_icon);
		qiye_icon = (RoundImageView) findViewById(R.id.qiye_icon);
		mImgBackBtn = (ImageView) findViewById(R.id.back_btn);
		LinearLayout ll_person = (LinearLayout) findViewById(R.id.ll_person);
		RelativeLayout rl_person = (RelativeLayout) findViewById(R.id.rl_person);
		RelativeLayout rl_qiye = (RelativeLayout) findViewById(R.id.rl_qiye);

		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		money_qiye = (TextView) findViewById(R.id.money_qiye);
		btn_adv_detail = (Button) findViewById(R.id.btn_adv_detail);

		initData();
		initView();
		// Image height comes from the display height in pixels, e.g. 1920 gives 1536 (4/5) for
		// enterprise packets or 1152 (3/5) otherwise.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		RelativeLayout.LayoutParams lpimg = (RelativeLayout.LayoutParams) iv_advimg
				.getLayoutParams();
		// A null, empty or "0" mType counts as a personal packet and keeps the person views as
		// laid out.
		if (mType != null && !"".equals(mType) && !"0".equals(mType)) {
			lpimg.height = height * 4 / 5;
			iv_advimg.setLayoutParams(lpimg);
			ll_person.setVisibility(View.GONE);
			rl_person.setVisibility(View.GONE);
			rl_qiye.setVisibility(View.VISIBLE);
			btn_adv_detail.setVisibility(View.VISIBLE);

		} else {
			lpimg.height = height * 3 / 5;
			iv_advimg.setLayoutParams(lpimg);
		}
	}

	@Override
	protected void initView() {
		mImgBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Until the response has set advUrl, the click does nothing.
				if (!TextUtils.isEmpty(advUrl)) {
					Intent intent = new Intent(RedDetail.this, Adv.class);
					intent.putExtra("advUrl", advUrl);
					startActivity(intent);
				}
			}
		});
		btn_adv_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(advUrl)) {
					Intent intent = new Intent(RedDetail.this, Adv.class);
					intent.putExtra("advUrl", advUrl);
					startActivity(intent);
				}
			}
		});

	}

	@Override
	public void initData() {

		RequestParams params = new RequestParams();
		// The application token is sent as uid, together with the bagID extra as RedbagID.
		params.put("uid", MyApplication.getInstance().getToken());
		params.put("RedbagID", bagID);
		HttpClients.get(
				getActivity(),
				"http://203.0.113.10/Interface/GetRedBagInfo.aspx",
				params, new AbstractJsonResponseRequest(true, getActivity()) {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Both callbacks call dismissDialog first, so the handler's dialog closes
						// whatever the outcome.
						dismissDialog();
					}
					
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.v("responseString", responseString);
						dismissDialog();
						JSONObject object = JSONObject
								.parseObject(responseString);
						BaseBean base = JSON.parseObject(responseString,
								BaseBean.class);
						// When the status is false, the views are not filled; the user is sent to
						// LoginActivity and the handler returns.
						if (!base.isStatus()) {
							Intent intent = new Intent(RedDetail.this.getActivity(),
									LoginActivity.class);
							startActivity(intent);
							return;
						}
						List<RedPicketEntity> list = JSONArray.parseArray(
								object.getJSONArray("data").toJSONString(),
								RedPicketEntity.class);

						// An empty data array leaves every view as laid out and advUrl empty.
						if (list.size() > 0) {
							mEntity = list.get(0);
							Log.v("entity", list.get(0).toString());
							String name = mEntity.getSendNikeName();
							Log.v("qqqqqqqqqq", money + "");
							// The money extra, when given, takes priority over the server grab
							// price.
							if (money != null) {
								price = money;
							} else {
								price = mEntity.getGrabprice();
							}
							Log.v("qqqqqqqqqq", price + "");
							String message = mEntity.getRedBagMsg();
							String adver = mEntity.getAdvImg();
							advUrl = mEntity.getAdvUrl();
							Log.v("responseString", name + price + message
									+ adver + advUrl);
							mNameTv.setText(name + "的红包");
							mMoneyTv.setText(price);
							mMessageTv.setText(message);
							name_qiye.setText(name + "的红包");
							money_qiye.setText(price + "元");
							tvLiuYan.setText(list.get(0).getRedBagMsg());
							ImageLoader.getInstance().displayImage(
									mEntity.getSendUserHead(), head_icon,
									MyApplication.getDefaultOptionBuilder()
											.build());
							ImageLoader.getInstance().displayImage(
									mEntity.getSendUserHead(), qiye_icon,
									MyApplication.getDefaultOptionBuilder()
											.build());

							ImageUtils.display(iv_advimg, adver);

							// A grab price that does not parse leaves num at 0, so the
							// already-grabbed branch below is skipped.
							double num = 0;
							try {
								num = Double.parseDouble(mEntity
										.getGrabprice());
							} catch (NumberFormatException e) {

								e.printStackTrace();
							}
							// Only when bagStr is "红包金额" and the grab price is positive do the tip
							// and title switch to the already-grabbed text, and the amounts show
							// the server grab price even if money was passed, e.g. money "5" and
							// grabprice "2.50" end up showing "2.50".
							if ("红包金额".equals(bagStr) && num > 0) {
								tv_tip_hongbao.setText("您已经抢过该红包");
								tv_detail_title.setText("您已经抢过该红包");
								mMoneyTv.setText(mEntity.getGrabprice());
								money_qiye.setText(mEntity.getGrabprice()
										+ "元");
							}

						}
					}
				});

	}

}
