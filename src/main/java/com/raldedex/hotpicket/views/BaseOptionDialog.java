/*
 * Sizes and positions its window in the constructor, before show, and inflates the caller's layout
 * in onCreate, recording the layout's root view. Subclasses attach their own click handling and
 * report choices through OnOptionClickListener.
 */
package com.raldedex.hotpicket.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class BaseOptionDialog extends Dialog {

	public BaseOptionDialog(Context context, int theme, boolean flag,
			int layout, float alpha, int gravity, int x, int y, int width, int height) {
		super(context, theme);
		// Width and height take pixels or LayoutParams constants; x and y are offsets from the
		// edge chosen by gravity.
		setCanceledOnTouchOutside(flag);
		mLayoutId = layout;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.width = width;
		lp.height = height;

		lp.alpha = alpha;
		// x and y offset from the window gravity.
		window.setGravity(gravity);
		lp.x = x;
		lp.y = y;
		window.setAttributes(lp);

	}

	/**
	 * Package-private, so subclasses in this package call it directly; it stays null until the
	 * setter runs.
	 */
	OnOptionClickListener mOnOptionClickListener;

	public void setmOnOptionClickListener(
			OnOptionClickListener mOnOptionClickListener) {
		this.mOnOptionClickListener = mOnOptionClickListener;
	}

	public int mLayoutId;
	public View mRootView;

	public View getRootView() {
		return mRootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		// android.R.id.content is the frame holding the dialog's content, and its first child is
		// the inflated layout's root; mRootView is null before onCreate.
		mRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	public interface OnOptionClickListener {
		void clickView(int viewId);
	}
}
