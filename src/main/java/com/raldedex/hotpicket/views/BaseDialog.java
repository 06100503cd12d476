/*
 * Abstract base for text dialogs with either a left/right pair of buttons or a single one. In
 * onCreate a subclass supplies the layout through initLayoutView, the shared views are then looked
 * up by id and the constructor's text is applied, and finally initBtnView lets the subclass set up
 * buttons. The text setters look up their view on first use when the field is still null. The
 * listener setters use the fields directly, so they belong after the dialog is created.
 */
package com.raldedex.hotpicket.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.raldedex.hotpicket.R;

public abstract class BaseDialog extends Dialog {
	protected Context mContext;
	protected MyDialogListener mListener;
	protected TextView mContentTv, tip_content;
	protected String mContent;
	protected TextView mBtnLeft, mBtnRight, mSingleTv;

	public interface MyDialogListener {
		/**
		 * Receives true when the back key closes the dialog.
		 */
		boolean onResult(boolean postive);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected abstract void initLayoutView();

	protected abstract void initBtnView();

	public BaseDialog(Context context, int style, MyDialogListener listener,
			String contentStr) {
		super(context, style);
		mContext = context;
		mListener = listener;
		mContent = contentStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on open and resizes the window when it appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The layout set here must contain id_content_tv, because its text is set right after the
		// lookups.
		initLayoutView();
		mContentTv = (TextView) findViewById(R.id.id_content_tv);
		tip_content = (TextView) findViewById(R.id.tip_content);
		mBtnLeft = (TextView) findViewById(R.id.share_dlg_btn_left);
		mBtnRight = (TextView) findViewById(R.id.share_dlg_btn_right);

		mSingleTv = (TextView) findViewById(R.id.single_btn_tv);
		mContentTv.setText(mContent);
		// Runs after the button fields are assigned, so subclasses can use them.
		initBtnView();

	}

	public void setContent(String content) {
		if (mContentTv == null) {
			mContentTv = (TextView) findViewById(R.id.id_content_tv);
		}
		mContentTv.setText(content);
	}

	public void setTipVisible(boolean visible) {
		if (tip_content == null) {
			tip_content = (TextView) findViewById(R.id.tip_content);
		}
		if (visible) {
			tip_content.setVisibility(View.VISIBLE);
		} else {
			tip_content.setVisibility(View.GONE);
		}
	}

	public void setBtnLeftTv(String text) {
		if (mBtnLeft == null) {
			mBtnLeft = (TextView) findViewById(R.id.share_dlg_btn_left);
		}
		mBtnLeft.setText(text);
	}

	public void setRightTv(String text) {
		if (mBtnRight == null) {
			mBtnRight = (TextView) findViewById(R.id.share_dlg_btn_right);
		}
		mBtnRight.setText(text);
	}

	public void setSingleTv(String text) {
		if (mSingleTv == null) {
			mSingleTv = (TextView) findViewById(R.id.single_btn_tv);
		}
		mSingleTv.setText(text);
	}

	public void setBtnBackgroundResource(int viewId, int resId) {
		findViewById(viewId).setBackgroundResource(resId);
	}

	@Override
	public void onBackPressed() {
		// super cancels the dialog, and the listener is then told true, the same value as a
		// positive result.
		super.onBackPressed();
		if (mListener != null) {
			mListener.onResult(true);
		}
	}

	public void setOnCustomClickLsn(View.OnClickListener mClickLsn) {
		// A null listener is ignored and keeps any earlier one.
		if (mClickLsn != null) {
			mBtnLeft.setOnClickListener(mClickLsn);
		}
	}

	public void setOnConfirmClickLsn(View.OnClickListener mClickLsn) {
		if (mClickLsn != null) {
			mBtnRight.setOnClickListener(mClickLsn);
		}
	}

	public void setOnCenterClickLsn(View.OnClickListener mClickLsn) {
		if (mClickLsn != null) {
			mSingleTv.setOnClickListener(mClickLsn);
		}
	}

	/**
	 * 需要唯一的按钮
	 */
	public void setSingleBtn(boolean isSingle) {
		// Shows either the single button or the left/right pair, never both.
		if (isSingle) {
			mBtnLeft.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.GONE);
			mSingleTv.setVisibility(View.VISIBLE);
		} else {
			mSingleTv.setVisibility(View.GONE);
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}

}
