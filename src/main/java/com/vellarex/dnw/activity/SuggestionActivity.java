/*
 * Provides a feedback screen with a free-text box and an optional phone field. Submitting blank
 * text shows a hint toast. Otherwise a progress dialog opens and a Volley POST with action
 * "FeedBack" sends the text, the phone and the user id. Both the response and the error listener
 * dismiss that dialog. A success toast appears only when the JSON "result" reads "true".
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class SuggestionActivity extends Activity implements View.OnClickListener {
	private EditText content,phoneNum;
	/**
	 * Shared by onClick, which creates it, and both request callbacks, which dismiss it; each
	 * submit replaces the reference.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_suggestion);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) this
				.findViewById(R.id.topview_suggestion);
		topView.setAppTitle("意见反馈");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		Button submit_btn = (Button) this
				.findViewById(R.id.suggestion_submit_btn);
		submit_btn.setOnClickListener(this);
		content = (EditText) this.findViewById(R.id.suggestion_text);
		phoneNum = (EditText) this.findViewById(R.id.suggestion_phone_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suggestion_submit_btn:
			// Only text that is empty after trimming is rejected; "  " shows the hint toast and
			// sends nothing.
			if ((content.getText().toString().trim() != null)
					&& (!content.getText().toString().trim().equals(""))) {
				dialog = DnwDialog.ProgressDialog(SuggestionActivity.this);
				dialog.show();
				FeedBack();
			} else {
				DnwToast toast = new DnwToast(this);
				toast.createToasts(getString(R.string.suggestion_null), this.getLayoutInflater());
			}
			break;
		case R.id.goback:
			this.finish();
			break;
		}

	}

	/** 
	 * 向服务器去传送用户的意见反馈——FeedBack
	 * */
	private void FeedBack() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						// Dismissed before parsing, so the dialog closes even if the body below
						// fails to parse.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> rootMap = gson.fromJson(response,
								type);
						// "result" must be present; Gson reads a JSON true as Boolean, whose
						// toString gives "true". Any other value closes the dialog without a
						// message.
						if (rootMap.get("result").toString().equals("true")) {
							// This local toast is named dialog and hides the dialog field inside
							// this block.
							DnwToast dialog = new DnwToast(SuggestionActivity.this);
							dialog.createToasts(getString(R.string.suggestion_success), getLayoutInflater());							
						} 
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The suggestion is sent as typed, with surrounding spaces kept, while the phone
				// number is trimmed. Both fields are read when Volley builds the body, not when
				// the button was pressed.
				hashMap.put("suggestion", content.getText().toString());
				hashMap.put("phonenum", phoneNum.getText().toString().trim());
				hashMap.put("userid", Constants.USERID);
				hashMap.put("action", "FeedBack");
				return hashMap;
			}
		};
		// 设置请求的Tag标签
		MyApplication.getInstance().addToRequestQueue(stringRequest, "FeedBack");
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Same null and showing check as the success path, so the dialog is dismissed at most
			// once per request.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(SuggestionActivity.this,
					VolleyErrorHelper.getMessage(error, SuggestionActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
