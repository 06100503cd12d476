/*
 * Title bar that inflates its own layout into itself and offers three setters. One sets the middle
 * title text. The other two give the left image or the right text its content and click listener,
 * and make it visible in the same call.
 */
package com.raldedex.hotpicket.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldedex.hotpicket.R;

/**
 * Title bar held by the screens' layouts: inflates title_top, a middle title, a left image and a
 * right text that stay hidden until set.
 */
public class SheepTitle extends FrameLayout {

	private TextView mTitle;
	private ImageView mLeftImage;
	private TextView mRightText;

	public SheepTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Passing this as the root attaches the layout as children, so the lookups below must come
		// after it.
		inflate(context, R.layout.title_top, this);
		mTitle = (TextView) findViewById(R.id.sheet_title_middcontent);
		mLeftImage = (ImageView) findViewById(R.id.sheet_title_left_image);
		mRightText = (TextView) findViewById(R.id.sheet_title_right_text);
	}

	public void setTitleText(String title) {
		mTitle.setText(title);
	}

	public void setLeftImageAndClick(int drawable, View.OnClickListener listener) {
		mLeftImage.setImageResource(drawable);
		mLeftImage.setOnClickListener(listener);
		mLeftImage.setVisibility(View.VISIBLE);
	}

	/**
	 * stringRes must be a string resource id; setText(int) fails on an id that isn't one.
	 */
	public void setRightTextAndClick(int stringRes, View.OnClickListener listener) {
		mRightText.setText(stringRes);
		mRightText.setOnClickListener(listener);
		mRightText.setVisibility(View.VISIBLE);
	}
}
