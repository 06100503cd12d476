/*
 * Stand-in for the PullToRefresh library's PullToRefreshListView (see PullToRefreshBase): usable
 * in layouts; its ListView carries one header row, the refresh indicator ("下拉刷新", "正在刷新…"
 * while a pull-down refresh runs), so the list's item positions start at 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mIndicator;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		mIndicator = new TextView(context);
		mIndicator.setText("下拉刷新");
		mIndicator.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mIndicator.setPadding(0, pad, 0, pad);
		list.addHeaderView(mIndicator, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		return count == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void showIndicator(boolean show) {
		mIndicator.setText(show ? "正在刷新…" : "下拉刷新");
	}
}
