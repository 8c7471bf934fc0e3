/*
 * Shows short, centred toasts using the app's own layout and text. The last toast is kept in a
 * static field, so cancel() on any instance hides it.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vellarex.dnw.R;

/**
 * 应用自己样式的Toast
 */
public class DnwToast {

	private Context context;

	/* 最近显示的Toast，cancel() 取消它 */
	private static Toast toast;

	public DnwToast(Context context) {
		this.context = context;
	}

	/**
	 * 显示一条提示
	 */
	public void createToasts(String text, LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.dnw_toast, null);
		TextView textView = (TextView) layout.findViewById(R.id.dnw_toast_text);
		textView.setText(text);
		// The application context keeps the toast from holding on to the calling Activity.
		toast = new Toast(context.getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 取消正在显示的提示
	 */
	public void cancel() {
		// Does nothing before the first createToasts call.
		if (toast != null) {
			toast.cancel();
		}
	}
}
