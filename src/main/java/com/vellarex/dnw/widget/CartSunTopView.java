/*
 * Subclass of CartTopView with no behavior of its own: the constructors forward to the parent's,
 * and setTitle delegates to setAppTitle.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CartSunTopView extends CartTopView{
	private Context context;
	
	public CartSunTopView(Context context) {
		super(context);
		this.context = context;
	}
	
	public CartSunTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public CartSunTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setTitle(String title) {
		setAppTitle(title);
	}
	
}
