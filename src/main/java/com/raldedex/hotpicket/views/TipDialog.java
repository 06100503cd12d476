package com.raldedex.hotpicket.views;

import android.content.Context;

import com.raldedex.hotpicket.R;

/**
 * Confirm dialog on share_alert_dialog; its callers show the single button and set its click themselves.
 */
public class TipDialog extends BaseDialog {

	public TipDialog(Context context, int style, MyDialogListener listener, String contentStr) {
		super(context, style, listener, contentStr);
	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.share_alert_dialog);
	}

	@Override
	protected void initBtnView() {
	}
}
