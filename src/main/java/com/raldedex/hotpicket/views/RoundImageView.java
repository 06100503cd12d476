/*
 * Draws an ImageView clipped to a centred circle, with an optional stroked ring. The constructor
 * reads the border width and colour attributes into a stroke paint. onDraw rebuilds the clip path
 * for the current size on every draw, so it follows size changes.
 */
package com.raldedex.hotpicket.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldedex.hotpicket.R;

/**
 * ImageView drawn inside a circle, with the border that border_width and border_color give.
 */
public class RoundImageView extends ImageView {

	private final Path mClip = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mBorderWidth;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.RoundImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.RoundImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The smaller half keeps the circle inside non-square views: 100x60 gives radius 30.
		float radius = Math.min(cx, cy);
		mClip.reset();
		// The clip shrinks by the full border width, so the image never draws under the ring.
		mClip.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			// A stroke is centred on its path. Radius 30 with width 4 puts the path at 28 and the
			// ring from 26 to 30.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
