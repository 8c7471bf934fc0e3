/*
 * RadioGroup that, when built from code, inflates the radiogroup_popwindow layout into itself.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.vellarex.dnw.R;

/**
 * 购物车专用Radiogroup
 */
public class CartRadioGroup extends RadioGroup{
	private Context context;
	private LayoutInflater inflater;
	private View layout;
	private TextView propertyTxt;
	
	public CartRadioGroup(Context context) {
		super(context);
		
		this.context = context;
		initView(context);
	}
	
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		// With this group as root and attachToRoot true, the layout's views become children of
		// this group, and the returned view is the group itself.
		layout = inflater.inflate(R.layout.radiogroup_popwindow, this, true);
	}
	
}
