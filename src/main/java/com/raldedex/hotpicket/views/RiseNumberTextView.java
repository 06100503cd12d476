/*
 * Animates a number counting up in a TextView. withNumber stores the value and whether it is an
 * int, setStringMoney and setDuration adjust formatting and timing, and start builds a
 * ValueAnimator whose updates format each frame and whose end writes the final text and calls the
 * end listener. Set these before start: the target is read when the animator is built, and the int
 * flag and money string are read on every frame.
 */
package com.raldedex.hotpicket.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * TextView that counts up from 0 to the number given (int or float) over the duration once
 * started, and ends on the exact number.
 */
public class RiseNumberTextView extends TextView implements IRiseNumber {

	public interface EndListener {
		void onEndFinish();
	}

	private float mNumber;
	private boolean mIsInt;
	private long mDuration = 1000;
	private String mStringMoney;
	private EndListener mEndListener;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void withNumber(int number) {
		mNumber = number;
		mIsInt = true;
	}

	@Override
	public void withNumber(float number) {
		mNumber = number;
		mIsInt = false;
	}

	/**
	 * The float number as the server wrote it: counting keeps its decimals and ends on it.
	 */
	public void setStringMoney(String money) {
		mStringMoney = money;
	}

	@Override
	public void setDuration(long duration) {
		mDuration = duration;
	}

	@Override
	public void setOnEndListener(EndListener callback) {
		mEndListener = callback;
	}

	@Override
	public void start() {
		// The animation always starts at 0, so a negative number counts down to it.
		ValueAnimator animator = ValueAnimator.ofFloat(0, mNumber);
		animator.setDuration(mDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(format((Float) animation.getAnimatedValue()));
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// A float that came with a server string ends on that exact string, so float
				// rounding never shows. Ints, and floats without a string, end on format(mNumber).
				setText(!mIsInt && mStringMoney != null ? mStringMoney : format(mNumber));
				if (mEndListener != null) {
					mEndListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	private String format(float value) {
		if (mIsInt) {
			// The cast truncates, so 12.7 shows as 12 mid-animation.
			return String.valueOf((int) value);
		}
		int decimals = 2;
		if (mStringMoney != null) {
			int dot = mStringMoney.indexOf('.');
			// The decimal count copies the server string. "12.50" has its dot at 2 and length 5,
			// so 5 - 2 - 1 = 2 decimals. "12" has no dot, so 0 decimals.
			decimals = dot < 0 ? 0 : mStringMoney.length() - dot - 1;
		}
		// Locale.US keeps the dot as the decimal separator whatever the device locale.
		return String.format(Locale.US, "%." + decimals + "f", value);
	}
}
