/*
 * Starts password recovery by phone. Tapping get-code posts checkUser with the trimmed input as
 * username; a "true" reply stores the returned userid and asks SMSSDK to send a verification code
 * to that number. SMS results come to an event handler that is registered only between onResume
 * and onPause. A completed code request opens PassBackIdentifyAct with the phone and userid, while
 * a failure shows the SDK's "detail" text or a generic network toast. When that screen returns
 * RESULT_OK this activity finishes too, closing the chain.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class PassBackActivity extends Activity implements View.OnClickListener {
	private EditText editText;
	private EventHandler handler;
	private ProgressDialog pd;
	/**
	 * Filled from the checkUser reply before the code request is made, so it is set by the time it
	 * is forwarded to the next screen.
	 */
	private String userid;
	/**
	 * The same code is used in startActivityForResult and matched in onActivityResult.
	 */
	private final int REQUEST_CODE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passback);
		initView();
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_passback);
		topView.setAppTitle("找回密码");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

		Button getcode = (Button) findViewById(R.id.passback_btn_getcode);
		getcode.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.passback_ph_edittext);
		pd = new ProgressDialog(this);
		handler = new EventHandler() {
			@Override
			public void afterEvent(final int event, final int result,final Object data) {
				// Every SDK callback is reposted with runOnUiThread before touching the dialog or
				// views.
				runOnUiThread(new Runnable() {
					public void run() {
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						// Only a completed EVENT_GET_VERIFICATION_CODE moves on; completed events
						// of other kinds do nothing here.
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								afterVerificationCodeRequested();
							}
						} else {
							try {
								((Throwable) data).printStackTrace();
								Throwable throwable = (Throwable) data;
								// On failure, data is treated as a Throwable whose message is
								// JSON. A non-empty "detail" is toasted and the early return skips
								// the generic toast, while a non-JSON message lands in the catch
								// and falls through to the generic toast.
								JSONObject object = new JSONObject(throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(PassBackActivity.this, des, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DnwToast toast = new DnwToast(PassBackActivity.this);
							toast.createToasts("网络异常，请稍后重试",getLayoutInflater());
						}
					}
				});
			}
		};
		

	}

	private void afterVerificationCodeRequested() {
		Intent intent = new Intent(PassBackActivity.this,PassBackIdentifyAct.class);
		// The phone is read from the field again now, after the SMS round trip, rather than kept
		// from the click.
		intent.putExtra("phone", editText.getText().toString().trim());
		intent.putExtra("userid", userid);
		startActivityForResult(intent, REQUEST_CODE);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// Only success from the identify screen closes this one; backing out leaves the user
			// here to try again.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Because registration lives in onResume/onPause, events that arrive while this screen is
		// paused are not handled by it.
		SMSSDK.registerEventHandler(handler);
		MobclickAgent.onResume(this);  
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
		MobclickAgent.onPause(this); 
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.passback_btn_getcode:	
			if (pd != null) {
				pd.dismiss();
			}else {
				pd.show();
			}
			// Empty input does nothing; non-empty input starts the user check.
			if (editText.getText().toString().trim() == null || editText.getText().toString().trim().equals("")) {
			}else {
				checkUser();
			}
			break;
		}
	}

	private String url = "http://shop.example/appservers/";
	private void checkUser() {
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("第三方请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {}.getType();
						// The reply must be a JSON object with "result". "true" reads "userid" and
						// requests the code, "false" shows the wrong-username toast, and any other
						// value does nothing.
						Map<String, Object> res = gson.fromJson(response, type);
						DnwToast dialog = new DnwToast(PassBackActivity.this);
						if (res.get("result").toString().equals("true")) {
							userid = res.get("userid").toString();
							// The same "86" prefix is passed when PassBackIdentifyAct resends the
							// code.
							String code = "86";
							SMSSDK.getVerificationCode(code,editText.getText().toString().trim());
						} else if (res.get("result").toString().equals("false")) {
							dialog.createToasts("用户名不正确,请检查",getLayoutInflater());
						}
					}
				}, getStrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "checkUser");
				Log.i("username--->", editText.getText().toString().trim());
				// The username sent is the same trimmed text later used as the phone number for
				// the SMS.
				map.put("username", editText.getText().toString().trim());
				return map;
			}

		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"checkUser");
	}
	/**
	 * 错误回调
	 */
	private Response.ErrorListener getStrErrListener() {
		return new StrErrListener();
	}

	/**
	 * 错误回调实现类
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError err) {
			Toast.makeText(PassBackActivity.this,
					VolleyErrorHelper.getMessage(err, PassBackActivity.this), Toast.LENGTH_LONG)
					.show();

		}

	}
}
