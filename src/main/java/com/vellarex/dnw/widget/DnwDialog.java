/*
 * Factory for a Dialog styled with DnwDialog that shows the progress_dialog layout; the caller
 * shows and dismisses it.
 */
package com.vellarex.dnw.widget;

import android.app.Dialog;
import android.content.Context;

import com.vellarex.dnw.R;

/**
 * 弹出框
 */
public class DnwDialog {
	public static final Dialog ProgressDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.DnwDialog);
		dialog.setContentView(R.layout.progress_dialog);
		return dialog;
	}
	
}
