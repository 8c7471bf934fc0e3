/*
 * Stand-in for the CircleImageView widget library (not served by any registry): an ImageView
 * that draws its picture clipped to a circle.
 */
package com.meg7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private final Path circle = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		circle.reset();
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}
