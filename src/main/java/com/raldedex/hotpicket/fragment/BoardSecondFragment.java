/*
 * Shows a paged, pull-to-refresh list of announcements fetched from a server, and highlights the
 * items dated today. onCreateView inflates the layout, initView sets up the list, adapter and pull
 * listeners, and then getData requests the page held in nowPager. Pulling down resets nowPager to
 * 1, and pulling up advances it before getData runs again. The response callback replaces the list
 * for page 1 or extends it for later pages, and it rolls nowPager back when a later page fails or
 * comes back empty. Tapping an item opens its content by id.
 */
package com.raldedex.hotpicket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldedex.hotpicket.HttpClients;
import com.raldedex.hotpicket.R;
import com.raldedex.hotpicket.activity.HelpContentActivity;
import com.raldedex.hotpicket.activity.LoginActivity;
import com.raldedex.hotpicket.adapter.CommonAdapter;
import com.raldedex.hotpicket.adapter.ViewHolder;
import com.raldedex.hotpicket.entity.BaseBean;
import com.raldedex.hotpicket.entity.MessageEntity;
import com.raldedex.hotpicket.views.SheepTitle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class BoardSecondFragment extends Fragment
{
	PullToRefreshListView refreshListView;

	ListView listView;

	CommonAdapter<MessageEntity> adapter;

	/**
	 * Index of the last page requested, starting at 1. The pull listeners and the response
	 * callback share it: it is changed before each request and undone on failure.
	 */
	int nowPager = 1;

	/**
	 * Item date strings must match this pattern for the same-day highlight; a string that doesn't
	 * parse keeps the normal background.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static BoardSecondFragment newInstance()
	{
		Bundle args = new Bundle();
		BoardSecondFragment fragment = new BoardSecondFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public BoardSecondFragment()
	{
	}

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// initView must run before getData because the response callbacks use refreshListView and
		// adapter.
		rootView = inflater.inflate(R.layout.fragment_second_board, null);
		initView();
		getData();
		return rootView;
	}

	private void getData()
	{
		// Asks for ten items of type 3 at page nowPager; the page is read when the request is
		// built, so callers must set nowPager first.
		RequestParams params = new RequestParams();
		params.put("TypeID", 3);
		params.put("pagesize", 10);
		params.put("pageindex", nowPager);
		HttpClients.get(getActivity(), "http://203.0.113.10/Interface/GetSystemMsgList.aspx", params, new TextHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				// Rolling back only above page 1 keeps the index at 1 or more. For example, a
				// failed pull-up from 2 to 3 returns it to 2, so the next pull-up asks for 3
				// again.
				if (nowPager > 1)
				{
					// 如果加载失败，还原页数
					nowPager--;
				}
				// Ends the pull animation whatever the outcome, otherwise the refresh indicator
				// stays visible.
				refreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString)
			{
				if (!TextUtils.isEmpty(responseString))
				{
					BaseBean base = JSON.parseObject(responseString, BaseBean.class);

					// A false status sends the user to login and leaves the list as it was.
					if (!base.isStatus())
					{
						// 状态为false时跳转到登录页
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						refreshListView.onRefreshComplete();
						return;
					}

					// The same response is parsed a second time as a generic object so its "data"
					// array can be turned into MessageEntity items.
					JSONArray array = JSONObject.parseObject(responseString).getJSONArray("data");
					if (array.size() > 0)
					{
						// Page 1 goes to setmDatas and later pages go to addmDatas, matching the
						// pull-down reset and the pull-up advance.
						if (nowPager > 1)
						{
							adapter.addmDatas(JSONArray.parseArray(array.toJSONString(), MessageEntity.class));
						} else
						{
							adapter.setmDatas(JSONArray.parseArray(array.toJSONString(), MessageEntity.class));
						}
					} else
					{
						// An empty later page means there is no more data. For example, pulling up
						// from 4 to 5 with nothing returned sets nowPager back to 4.
						if (nowPager > 1)
						{
							// 没有更多数据，还原页数
							nowPager--;
						}
					}
				}
				refreshListView.onRefreshComplete();
			}
		});
	}

	private void initView()
	{
		SheepTitle topBarView = (SheepTitle) rootView.findViewById(R.id.title);
		topBarView.setTitleText("红包公告");

		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.left_list);
		listView = refreshListView.getRefreshableView();
		listView.setSelector(R.color.transparent);
		adapter = new CommonAdapter<MessageEntity>(getActivity(), R.layout.item_board_second_fragment)
		{
			@Override
			public void convert(ViewHolder helper, MessageEntity item)
			{
				helper.setImageByUrl(R.id.message_icon, item.getImg());
				helper.setText(R.id.message_title, item.getTitle());
				helper.setText(R.id.number, item.getNumber() + "个");
				helper.setText(R.id.message_time, item.getDate());
				helper.setText(R.id.message_content, item.getRemark());
				// The normal background is set first because list rows are reused and may still
				// carry the highlight from an earlier item.
				helper.setBackGround(R.id.gonggao_layout, R.drawable.gonggao_bg_nomal);
				try
				{
					// The Date day, month and year getters use the device's time zone, so any item
					// dated on the current calendar day matches, whatever its time.
					Date date = dateFormat.parse(item.getDate());
					Date nowDate = new Date();
					// 当天的公告使用高亮背景
					if (date.getDate() == nowDate.getDate() && date.getMonth() == nowDate.getMonth() && date.getYear() == nowDate.getYear())
					{
						helper.setBackGround(R.id.gonggao_layout, R.drawable.gonggao_bg);
					}
				} catch (ParseException e)
				{
					e.printStackTrace();
				}

			}
		};
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Pull-down restarts from page 1, so the response replaces the whole list.
				nowPager = 1;

				getData();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				nowPager++;
				getData();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long id)
			{
				Intent intent = new Intent(getActivity(), HelpContentActivity.class);
				intent.putExtra("isHtml", true);
				// The pull-to-refresh list counts its header row in position, so one is subtracted
				// to index the adapter's data.
				intent.putExtra("id", adapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		});
	}
}
