/*
 * Links an EditText to a clear button found by id in the same Activity. The button is visible only
 * while the text is non-empty, and clicking it empties the text. The int overload looks up the
 * EditText and hands it to the view overload, so both views must already be in the Activity's
 * layout.
 */
package com.vellarex.dnw.utils;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框的清除按钮：有内容时显示，点击清空
 */
public class EditTextClear {

	public static void setEditTextClear(Activity activity, int editId, int clearImgId) {
		EditText editText = (EditText) activity.findViewById(editId);
		setEditTextClear(activity, editText, clearImgId);
	}

	public static void setEditTextClear(Activity activity, final EditText editText, int clearImgId) {
		final View clearImg = activity.findViewById(clearImgId);
		// Sets the starting state, since the watcher fires only on later edits; INVISIBLE keeps
		// the button's space in the layout.
		clearImg.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				clearImg.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		clearImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text triggers afterTextChanged, which hides the button again.
				editText.setText("");
			}
		});
	}
}
