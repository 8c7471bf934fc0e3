/*
 * RadioGroup that lays children out left to right and starts a new row when the next child would
 * pass the right padding edge. onMeasure and onLayout walk the children with the same wrap rule,
 * so the measured height matches the placement. GONE children take no space, and each row is as
 * tall as its tallest child including margins.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * 按钮一行放不下时自动换行的RadioGroup
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit, nothing ever wraps.
		int right = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: maxWidth - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// 一行放不下时换行
			if (x + childWidth > right && x > getPaddingLeft()) {
				// The x check keeps a child wider than a row from wrapping onto a new empty row.
				// For example, with a right edge of 300 and a left padding of 10, a 400-wide first
				// child is still placed at 10.
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			// widest is the furthest right edge reached, before right padding is added.
			widest = Math.max(widest, x);
		}

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = maxWidth;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			// For example, widest 250 plus padding 10 against maxWidth 200 gives 200.
			width = Math.min(widest + getPaddingRight(), maxWidth);
		} else {
			width = widest + getPaddingRight();
		}
		// y is the top of the last row, so adding its height gives the content bottom.
		int height = y + lineHeight + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap edge comes from the laid-out width; it matches onMeasure when this view
		// receives the width it measured.
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (x + childWidth > right && x > getPaddingLeft()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}
}
