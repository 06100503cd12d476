/*
 * Wraps a view passed to the constructor as the whole content of a dialog. The type parameter lets
 * getContentView return that view without a cast. onCreate installs the view and enables cancel by
 * outside touch, and an optional listener hears about window attach and detach before the
 * superclass does.
 */
package com.raldedex.hotpicket.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class CommonViewDialog<T extends View> extends Dialog {

	private T mRootView;

	public CommonViewDialog(Context context, int theme, T convertView) {
		super(context, theme);
		mRootView = convertView;
	}

	/**
	 * This constructor leaves mRootView null, so getContentView returns null.
	 */
	public CommonViewDialog(Context context, int theme) {
		super(context, theme);
	}

	public T getContentView() {
		return mRootView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mRootView);
		initView();
	}

	private void initView() {
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onDetachedFromWindow() {
		// The listener is called before super in both callbacks.
		if (null != mAdetchListener) {
			mAdetchListener.onDetchtoWindow();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onAttachedToWindow() {
		if (null != mAdetchListener) {
			mAdetchListener.onAttchtoWindow();
		}
		super.onAttachedToWindow();
	}

	private OnAttchDetchListener mAdetchListener;

	public void setAttchDetchListener(OnAttchDetchListener listener) {
		mAdetchListener = listener;
	}

	public interface OnAttchDetchListener {
		void onAttchtoWindow();

		void onDetchtoWindow();
	}
}
