/*
 * Forms the body of a confirm/cancel dialog. Once inflation finishes it finds a title, a message
 * and two buttons, and it routes button clicks to caller listeners or, when none is set, dismisses
 * the container dialog given by setDialogContainer. Title, message and button-text setters touch
 * the views directly, so they work only after inflation.
 */
package com.raldedex.hotpicket.views;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldedex.hotpicket.R;

public class CommonDialogView extends LinearLayout implements View.OnClickListener {

	private TextView mTitle;
	private TextView mMessage;
	private Button mCertainBtn;
	private Button mCancleBtn;

	private Dialog mDialogContainer;
	private OnClickListener mCertaionListener;
	private OnClickListener mCanclelistener;

	public CommonDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonDialogView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		// Child views exist only once inflation is done, so the lookup happens here rather than in
		// the constructors.
		initView();
		super.onFinishInflate();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.commondialog_title);
		mMessage = (TextView) findViewById(R.id.commondialog_msg);
		mCertainBtn = (Button) findViewById(R.id.commondialog_certain);
		mCancleBtn = (Button) findViewById(R.id.commondialog_cancle);
		mCertainBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	public void setMessage(CharSequence msg) {
		mMessage.setText(msg);
	}

	public void setDialogContainer(Dialog dialogContainer) {
		mDialogContainer = dialogContainer;
	}

	public void setCertainListener(OnClickListener listener) {
		mCertaionListener = listener;
	}
	
	public void setCertainListener(OnClickListener listener, String certainBtntext) {
		mCertaionListener = listener;
		// A null text keeps the button's current label.
		if (certainBtntext != null) {
			mCertainBtn.setText(certainBtntext);
		}
	}

	public void setCancleListener(OnClickListener listener) {
		setCancleListener(listener, null);

	}

	public void setCancleListener(OnClickListener cancleListener,
								  String cancleBtntext) {
		this.mCanclelistener = cancleListener;
		if (cancleBtntext != null) {
			mCancleBtn.setText(cancleBtntext);
		}
		// The cancel button becomes visible whenever this runs, even with a null listener.
		mCancleBtn.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.commondialog_certain:
			// A set listener replaces the default: it gets the click, and the dialog stays open
			// unless the listener closes it. With neither a listener nor a container, the click
			// does nothing.
			if (mCertaionListener != null) {
				mCertaionListener.onClick(v);
			} else {
				if (mDialogContainer != null) {
					mDialogContainer.dismiss();
				}
			}
			break;
		case R.id.commondialog_cancle:
			if (mCanclelistener != null) {
				mCanclelistener.onClick(v);
			} else {
				if (mDialogContainer != null) {
					mDialogContainer.dismiss();
				}
			}
			break;

		default:
			break;
		}
	}
}
