/*
 * Stand-in for the PullToRefresh library (com.handmark.pulltorefresh), which no registry serves:
 * the members the app calls. A pull down at the top calls onPullDownToRefresh, a pull up at the
 * end calls onPullUpToRefresh; setRefreshing() starts a pull-down refresh, onRefreshComplete()
 * ends it. While a refresh runs, no other starts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final float mPullDistance;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mReadyStart, mReadyEnd;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows whether a pull-down refresh runs. */
	protected abstract void showIndicator(boolean show);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public final void setRefreshing() {
		startRefresh(true);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		showIndicator(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReadyStart = isReadyForPullStart();
			mReadyEnd = isReadyForPullEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (dy > mPullDistance && mReadyStart) {
				startRefresh(true);
			} else if (dy < -mPullDistance && mReadyEnd) {
				startRefresh(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(final boolean fromStart) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		showIndicator(fromStart);
		// the listener runs after the indicator shows, as the library's does after its scroll
		post(new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				if (fromStart) {
					mListener.onPullDownToRefresh(PullToRefreshBase.this);
				} else {
					mListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}
}
