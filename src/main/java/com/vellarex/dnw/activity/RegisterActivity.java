/*
 * First step of sign-up: collects a phone number and password and asks the server whether that
 * phone is already registered. If it is not, SMSSDK is asked to text a verification code to the
 * number with country code 86. The SMS outcome arrives in the EventHandler built in init, which is
 * registered only while the screen is resumed. When the code request completes,
 * RegisterIdentifyAct opens with the trimmed phone and password, and when that screen reports
 * RESULT_OK this one closes too. SMS errors show the SDK's JSON detail text, and network errors go
 * through StrErrListener.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.vellarex.dnw.utils.EditTextClear;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener {

	/**
	 * Request code that ties the RegisterIdentifyAct launch to the check in onActivityResult.
	 */
	private final int REQUEST_CODE = 20;
	private EditText phoneEt, passEt;
	private ProgressDialog pd;
	/**
	 * Created in init, registered in onResume and unregistered in onPause, so SDK callbacks only
	 * reach this screen while it is in the foreground.
	 */
	private EventHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		init();
	}

	// 初始化内容
	private void init() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.register_topview);
		topView.setAppTitle("注册");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		Button registerBtn = (Button) findViewById(R.id.register_btn);
		registerBtn.setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.register_phone_et);
		passEt = (EditText) findViewById(R.id.register_pass_et);
		EditTextClear.setEditTextClear(this, phoneEt,
				R.id.register_img_clear);
		EditTextClear.setEditTextClear(this, passEt,
				R.id.register_img_clear_pass);
		pd = new ProgressDialog(this);
		handler = new EventHandler() {

			@Override
			public void afterEvent(final int event, final int result,
					final Object data) {
				// Posted to the UI thread because the progress dialog and the toasts below must be
				// touched there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pd != null && pd.isShowing())
							pd.dismiss();
						// Only a completed EVENT_GET_VERIFICATION_CODE moves on; completed events
						// of other types do nothing here.
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								afterVerificationCodeRequested();
							}
						} else {
							((Throwable) data).printStackTrace();
							// On failure, data is read as a Throwable whose message is parsed as a
							// JSON object. A non-empty "detail" string is shown, and the generic
							// network toast is skipped.
							Throwable throwable = (Throwable) data;
							try {
								JSONObject object = new JSONObject(
										throwable.getMessage());
								String des = object.optString("detail");
								if (!TextUtils.isEmpty(des)) {
									Toast.makeText(RegisterActivity.this, des,
											Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (JSONException e) {
								// A message that is not JSON falls through to the generic network
								// toast below.
								e.printStackTrace();
							}
							DnwToast toast = new DnwToast(RegisterActivity.this);
							toast.createToasts("网络异常，请稍后重试", getLayoutInflater());
						}
					}
				});
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMSSDK.registerEventHandler(handler);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SMSSDK.unregisterEventHandler(handler);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// RegisterIdentifyAct returns RESULT_OK only after a successful registration, so
			// sign-up ends by closing both screens. Going back from it leaves this screen open for
			// another try.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	// 当验证码回调获取成功，跳转界面
	private void afterVerificationCodeRequested() {
		// Both fields are read and trimmed again here, so any edits made while the SMS was pending
		// are what get passed on.
		Intent intent = new Intent(this, RegisterIdentifyAct.class);
		intent.putExtra("phone", phoneEt.getText().toString().trim());
		intent.putExtra("pass", passEt.getText().toString().trim());
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_btn:
			DnwToast toast = new DnwToast(this);
			// The phone is checked before the password, so if both are empty only the phone
			// message appears. Every branch returns, so control never reaches the goback case.
			if (phoneEt.getText().toString().trim() != null
					&& !phoneEt.getText().toString().trim().equals("")) {
				if (passEt.getText().toString().trim() != null
						&& !passEt.getText().toString().trim().equals("")) {
					if (pd != null) {
						pd.dismiss();
					} else {
						pd.show();
					}
					// 先查询该用户是否已注册
					checkUser();
					return;
				} else {
					toast.createToasts("密码不能为空", getLayoutInflater());
					return;
				}
			} else {
				toast.createToasts("手机号码不能为空", getLayoutInflater());
				return;
			}
		case R.id.goback:
			finish();
			break;
		}
	}

	// 注册，短信验证码API调用
	private void checkUser() {
		String url = "http://server.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("注册请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> result = gson.fromJson(response,
								mapType);
						DnwToast dialog = new DnwToast(RegisterActivity.this);
						// A result of true means the phone is already registered, so no code is
						// sent; any other value starts the SMS request.
						if (result.get("result").toString().equals("true")) {
							dialog.createToasts("该用户已注册", getLayoutInflater());
						} else {
							// Country code passed to SMSSDK with the trimmed phone; the outcome
							// comes back to handler as EVENT_GET_VERIFICATION_CODE.
							String code = "86";
							SMSSDK.getVerificationCode(code, phoneEt.getText()
									.toString().trim());
						}
					}
				}, new StrErrListener()) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// The phone number is sent as username, the key the server checks for an existing
				// account.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("action", "checkUser");
				hashMap.put("username", phoneEt.getText().toString().trim());
				return hashMap;
			}
		};
		// Tagged "registerUser" in the shared queue, the same tag RegisterIdentifyAct uses for its
		// own registration request.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"registerUser");
	}

	/**
	 * Turns Volley failures into a long toast with VolleyErrorHelper's message.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(RegisterActivity.this,
					VolleyErrorHelper.getMessage(error, RegisterActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
