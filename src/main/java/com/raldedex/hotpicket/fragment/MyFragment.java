/*
 * Shows the signed-in user's avatar and name, and sends taps on each profile row to the matching
 * screen. onCreate stores the context, builds the image options and registers with EventBus.
 * onCreateView then inflates the layout, binds the click listeners in initView and calls
 * getUserInfo, whose callback fills the avatar and name through setDetailData. A "touxiang" event
 * delivered to onEventMainThread repeats the fetch, and onDestroy unregisters from the bus so that
 * delivery stops.
 */
package com.raldedex.hotpicket.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.MyApplication;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.activity.ChargeActivity;
import com.raldedex.hotpicket.activity.LoginActivity;
import com.raldedex.hotpicket.activity.MoneyListActivity;
import com.raldedex.hotpicket.activity.MyRedPicketActivity;
import com.raldedex.hotpicket.activity.PersonalMessageActivity;
import com.raldedex.hotpicket.activity.RemindMoneyActivity;
import com.raldedex.hotpicket.activity.SettingActivity;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.UserInfo;
import com.raldedex.hotpicket.event.CommonEvents;
import com.raldedex.hotpicket.event.EventBus;
import com.raldedex.hotpicket.utils.LoginUtils;
import com.raldedex.hotpicket.views.RoundImageView;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyFragment extends Fragment implements View.OnClickListener
{
	private View mRootView;

	/**
	 * Set in onCreate, which the fragment lifecycle runs before onCreateView, so the request and
	 * the click handlers can use it.
	 */
	private Context mContext;

	private TextView id_my_fragment_name_tv;

	private RoundImageView id_my_user_image;

	/**
	 * Image options from the application's default builder, used when loading the avatar.
	 */
	DisplayImageOptions options;

	public static MyFragment newInstance()
	{
		Bundle args = new Bundle();
		MyFragment fragment = new MyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public MyFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		options = MyApplication.getDefaultOptionBuilder().build();

		// Registering here pairs with the unregister in onDestroy, so events keep arriving while
		// the view is recreated, for as long as the fragment exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.fragment_my, null);
		initView();

		getUserInfo();

		return mRootView;
	}

	private void initView()
	{

		id_my_user_image = (RoundImageView) mRootView.findViewById(R.id.id_my_user_image);

		id_my_fragment_name_tv = (TextView) mRootView.findViewById(R.id.id_my_fragment_name_tv);

		// Both the avatar itself and the row around it open the personal details screen.
		id_my_user_image.setOnClickListener(this);
		// 我的头像
		mRootView.findViewById(R.id.id_my_user_image_rl).setOnClickListener(this);

		// 我发的红包
		mRootView.findViewById(R.id.id_my_user_send_rl).setOnClickListener(this);

		// 我抢到的红包
		mRootView.findViewById(R.id.id_my_user_qiangdao_rl).setOnClickListener(this);

		// 我剩余的金额
		mRootView.findViewById(R.id.id_my_user_yue_rl).setOnClickListener(this);

		// 我的充值
		mRootView.findViewById(R.id.id_my_user_congzhi_rl).setOnClickListener(this);

		// 系统设置
		mRootView.findViewById(R.id.id_my_user_setting_rl).setOnClickListener(this);

		// 我的收支明细
		mRootView.findViewById(R.id.id_my_user_money_list_rl).setOnClickListener(this);

	}

	private void getUserInfo()
	{
		RequestParams params = new RequestParams();
		// The login token is sent under the "username" key.
		params.put("username", LoginUtils.getInstance().getToken());

		String url = "http://203.0.113.10/Interface/getUserInfoByID.aspx";
		HttpClients.get(mContext, url, params, new TextHttpResponseHandler()
		{
			// Failures are ignored, so the name and avatar keep whatever they showed before.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if (!TextUtils.isEmpty(responseString))
				{
					BaseBean base = JSON.parseObject(responseString, BaseBean.class);

					// A false status starts login but does not return. The response is still
					// parsed as UserInfo below, and its false status then also shows the message
					// toast.
					if (!base.isStatus())
					{
						// 状态为false时跳转到登录页
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
					}

					// The same text is parsed again into UserInfo to reach the user list under
					// data.
					UserInfo userInfo = JSON.parseObject(responseString, UserInfo.class);
					if (userInfo != null && userInfo.isStatus())
					{
						setDetailData(userInfo.getData());
					} else
					{
						MyApplication.getInstance().showShortToast(userInfo.getMsg());
					}
				}
			}
		});
	}

	/**
	 * Only the first user in the list is shown, so the list must hold at least one entry.
	 */
	private void setDetailData(ArrayList<UserInfo.user> data)
	{
		ImageLoader.getInstance().displayImage(data.get(0).getHeadico(), id_my_user_image, options);
		id_my_fragment_name_tv.setText(data.get(0).getName());
	}

	@Override
	public void onClick(View view)
	{
		// Each row id maps to one screen. The two red-packet rows share one activity and differ
		// only by the intent action, "my_send" or "not_my_send".
		switch (view.getId())
		{
			case R.id.id_my_user_image:
				startActivity(new Intent(mContext, PersonalMessageActivity.class));
				break;
			case R.id.id_my_user_image_rl:
				startActivity(new Intent(mContext, PersonalMessageActivity.class));
				break;
			case R.id.id_my_user_send_rl:
			{
				Intent intent = new Intent(getActivity(), MyRedPicketActivity.class);
				intent.setAction("my_send");
				startActivity(intent);
			}
				break;
			case R.id.id_my_user_qiangdao_rl:
			{
				Intent intent = new Intent(getActivity(), MyRedPicketActivity.class);
				intent.setAction("not_my_send");
				startActivity(intent);
			}
				break;
			case R.id.id_my_user_yue_rl:
				startActivity(new Intent(mContext, RemindMoneyActivity.class));
				break;
			case R.id.id_my_user_congzhi_rl:
				startActivity(new Intent(mContext, ChargeActivity.class));
				break;
			case R.id.id_my_user_money_list_rl:

				startActivity(new Intent(mContext, MoneyListActivity.class));
				break;
			case R.id.id_my_user_setting_rl:
				startActivity(new Intent(mContext, SettingActivity.class));
				break;

			default:
				break;
		}
	}

	/**
	 * 接收事件，头像更新后重新获取用户信息
	 */
	public void onEventMainThread(CommonEvents event)
	{
		// The event name is matched ignoring case; any other event name does nothing.
		if ("touxiang".equalsIgnoreCase(event.getEventsName()))
		{
			getUserInfo();
		}
	}

	@Override
	public void onAttach(Activity activity)
	{

		super.onAttach(activity);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops event delivery once the fragment is destroyed, balancing the register call in
		// onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

}
