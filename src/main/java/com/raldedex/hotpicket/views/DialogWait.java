/*
 * Full-screen wait dialog with a tip line and an animated image. The layout is inflated in the
 * constructor, so setTips works before show, and show starts the frame animation.
 */
package com.raldedex.hotpicket.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.TextView;

import com.raldedex.hotpicket.R;

public class DialogWait extends Dialog {
	private TextView tipsText;

	public DialogWait(Context context) {
		super(context, R.style.dialog_fullscreen);
		initView(context);
		setCancelable(true);
	}

	private void initView(Context context) {
		this.setContentView(R.layout.dialog_wait);
		tipsText = (TextView) findViewById(R.id.progressbar_tv_tips);
	}

	public void setTips(String title) {
		tipsText.setText(title);
	}

	public void setTips(int titleRes) {
		tipsText.setText(titleRes);
	}

	@Override
	public void show() {
		super.show();
		// Posting delays the start until the dialog's views are attached. The progress_image
		// background must be an AnimationDrawable, or the cast throws.
		tipsText.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) findViewById(
						R.id.progress_image).getBackground()).start();
			}
		});
	}
}
