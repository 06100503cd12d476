package com.raldedex.hotpicket.views;

import android.content.Context;
import android.view.View;

import com.raldedex.hotpicket.R;

/**
 * New-version dialog on update_alert_dialog:
 * the left button answers onResult(false), the right and the single button onResult(true); each
 * dismisses first.
 */
public class UpdateDialog extends BaseDialog {

	public UpdateDialog(Context context, int style, MyDialogListener listener, String contentStr) {
		super(context, style, listener, contentStr);
	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.update_alert_dialog);
	}

	@Override
	protected void initBtnView() {
		mBtnLeft.setOnClickListener(answer(false));
		mBtnRight.setOnClickListener(answer(true));
		mSingleTv.setOnClickListener(answer(true));
	}

	private View.OnClickListener answer(final boolean positive) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onResult(positive);
				}
			}
		};
	}
}
