/*
 * Dialog that behaves as TipDialog but overrides initLayoutView to set another content layout. The
 * constructor passes its arguments straight through.
 */
package com.raldedex.hotpicket.views;

import android.content.Context;

import com.raldedex.hotpicket.R;

/**
 * New-version dialog: TipDialog on update_alert_dialog.
 */
public class UpdateDialog extends TipDialog {

	public UpdateDialog(Context context, int style, MyDialogListener listener, String contentStr) {
		super(context, style, listener, contentStr);
	}

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.update_alert_dialog);
	}
}
