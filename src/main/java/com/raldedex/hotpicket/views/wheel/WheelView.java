/*
 * Vertical picker built on a ScrollView that holds one LinearLayout of fixed-height rows.
 * setViewAdapter fills the rows and wires each row's tap to setCurrentItem, and onMeasure forces
 * the height to visibleItems rows. The scroll offset and mCurrentItem follow each other: user
 * scrolls pick the row nearest the offset, while code-driven scrolls set mOwnScroll so they don't
 * feed back. markCurrent paints the selected row with the foreground drawable. setCurrentItem
 * reads the adapter, so set an adapter first.
 */
package com.raldedex.hotpicket.views.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.raldedex.hotpicket.views.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Vertical picker: shows the adapter's items visibleItems high, the current one in the middle on
 * the foreground drawable. Scrolling selects the item that reaches the middle, a tap selects the
 * item tapped.
 */
public class WheelView extends ScrollView {

	private final LinearLayout mItems;
	private final int mItemHeight;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	private int mForeground;
	private int mShadowColor;
	private boolean mOwnScroll;
	private AbstractWheelTextAdapter mAdapter;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Rows are 40dp high: density 2 gives 80px.
		mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVerticalScrollBarEnabled(false);
		setVisibleItems(mVisibleItems);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		// room above the first and below the last item, so that each can reach the middle
		int pad = (count - 1) * mItemHeight / 2;
		mItems.setPadding(0, pad, 0, pad);
		requestLayout();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		mForeground = resource;
		markCurrent();
	}

	/**
	 * Top and bottom edges fade into the start colour.
	 */
	public void setShadowColor(int start, int middle, int end) {
		// Only start is kept. getSolidColor returns it, and the fading edges are drawn in that
		// colour.
		mShadowColor = start;
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength(mItemHeight);
		invalidate();
	}

	@Override
	public int getSolidColor() {
		return mShadowColor;
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mAdapter = adapter;
		mItems.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			final int index = i;
			// Each row is a new view, and its tap selects that row's index.
			View item = adapter.getItem(i, null, mItems);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mItems.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		markCurrent();
		requestLayout();
	}

	/**
	 * An index outside the adapter's items is ignored.
	 */
	public void setCurrentItem(int index) {
		if (index < 0 || index >= mAdapter.getItemsCount()) {
			return;
		}
		mCurrentItem = index;
		markCurrent();
		scrollToCurrent();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent's spec; height is exactly visibleItems rows whatever the parent
		// asks.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				mVisibleItems * mItemHeight, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout can scroll the view by itself. mOwnScroll stops that scroll from changing the
		// selection, and scrollToCurrent then puts the selected row back in the middle.
		mOwnScroll = true;
		super.onLayout(changed, l, t, r, b);
		mOwnScroll = false;
		scrollToCurrent();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!mOwnScroll && mItems.getChildCount() > 0) {
			// Offset over row height rounds to the nearest row: offset 130 with 80px rows is
			// 1.625, which gives row 2. The min clamps overscroll past the last row, and the max
			// below clamps negative offsets to 0.
			int index = Math.min(Math.round((float) t / mItemHeight), mItems.getChildCount() - 1);
			if (index != mCurrentItem) {
				mCurrentItem = Math.max(0, index);
				markCurrent();
			}
		}
	}

	private void scrollToCurrent() {
		mOwnScroll = true;
		// Row i is centred at offset i × row height because the top padding supplies the rows
		// above it.
		scrollTo(0, mCurrentItem * mItemHeight);
		mOwnScroll = false;
	}

	private void markCurrent() {
		for (int i = 0; i < mItems.getChildCount(); i++) {
			// Resource 0 clears the background of every other row.
			mItems.getChildAt(i).setBackgroundResource(i == mCurrentItem ? mForeground : 0);
		}
	}
}
