/*
 * Offers upload, edit and cancel buttons in the layout passed as mLayoutId, which must contain all
 * three ids. Upload and edit forward their view id to the listener set through
 * setmOnOptionClickListener, and cancel cancels the dialog.
 */
package com.raldedex.hotpicket.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.raldedex.hotpicket.R;

public class AlbumOptionDialog extends BaseOptionDialog implements
		View.OnClickListener {

	/**
	 * Size, position, alpha and outside-touch cancel are all applied by the base constructor.
	 */
	public AlbumOptionDialog(Context context, int theme, boolean flag,
			int layout, float alpha, int gravity, int x, int y, int width, int height) {
		super(context, theme, flag, layout, alpha, gravity, x, y, width, height);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(mLayoutId);
		findViewById(R.id.upload_pic_btn).setOnClickListener(this);
		findViewById(R.id.edit_pic_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 上传图片
		case R.id.upload_pic_btn:
			// Needs the option listener set beforehand; the dialog stays open, leaving dismissal
			// to the listener.
			mOnOptionClickListener.clickView(R.id.upload_pic_btn);

			break;
		case R.id.edit_pic_btn:
			mOnOptionClickListener.clickView(R.id.edit_pic_btn);

			break;
		// 取消
		case R.id.cancel_btn:
			cancel();

			break;
		}

	}

}
