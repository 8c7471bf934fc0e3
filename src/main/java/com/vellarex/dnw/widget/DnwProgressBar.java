/*
 * Loading indicator that adds one image child and starts the loading_bar animation on it as soon
 * as the view is built. Both constructors run the same setup, so no separate start call is needed.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellarex.dnw.R;

public class DnwProgressBar extends RelativeLayout {

	public DnwProgressBar(Context context) {
		super(context);

		initView(context);
	}

	public DnwProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	private void initView(Context context) {

		ImageView round = new ImageView(context);
		round.setImageResource(R.drawable.loading_light);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(round, params);

		LinearInterpolator li = new LinearInterpolator();
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.loading_bar);

		// Set after loading, the linear interpolator replaces the one the resource sets, so the
		// motion runs at a constant speed.
		animation.setInterpolator(li);
		round.startAnimation(animation);
	}
}
