package com.raldedex.hotpicket.views;

import android.content.Context;

import com.raldedex.hotpicket.R;

/**
 * New-version dialog on update_alert_dialog; its callers show the single button and set its click themselves.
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
	}
}
