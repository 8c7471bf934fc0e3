/*
 * Verifies a phone number with an SMS code and then binds it to an account created through a
 * third-party login. The send button asks SMSSDK for a code. The SDK reports back through the
 * EventHandler registered in onResume; on a successful send it stores the phone and starts a
 * Timer, whose ticks post messages to countdownHandler to lock the button. The complete button
 * submits the code for that stored phone. A confirmed submission leads to thirdRegister, which
 * posts the binding to the server and, on success, saves the user and finishes with RESULT_OK.
 */
package com.vellarex.dnw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.EditTextClear;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方登录后绑定手机号码
 * 
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener {
	private EditText phoneEt;//手机号
	private EditText codeEt;//验证码
	private EventHandler handler;
	/**
	 * Captured when the SDK confirms a code was sent, not when the complete button is pressed. It
	 * is null until then, and later edits to the field do not change which number is verified and
	 * bound.
	 */
	private String phone;
	/**
	 * At most one countdown runs at a time, because a new successful send cancels the previous
	 * timer before replacing it.
	 */
	private Timer timer;
	
	private Button getCode;

	/**
	 * Seconds left on the resend countdown. Each timer tick decrements it on the UI thread, and
	 * countdownHandler reads it to build the button text.
	 */
	private int countdown=61;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_phone);
		initView();
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_bind_phone);
		topView.setAppTitle("手机号验证");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		
		getCode = (Button) findViewById(R.id.get_identifynum_btn); // 注册元素,获取验证码
		getCode.setOnClickListener(this);
		Button completeBtn = (Button) findViewById(R.id.btn_bind_complete);
		completeBtn.setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.bind_input_phonenum);
		codeEt = (EditText) findViewById(R.id.bind_code_put_identify);
		EditTextClear.setEditTextClear(this, R.id.bind_code_put_identify, R.id.bind_code_clear_img);
		// Every callback is moved to the UI thread with runOnUiThread before any view or field is
		// touched. Success is split by event type, and any other result goes to the error branch.
		handler = new EventHandler() { // 回调事件处理接口
			public void afterEvent(final int event, final int result, final Object data) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (result == SMSSDK.RESULT_COMPLETE) {
							if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
								// 提交验证码成功
								afterSubmit(result, data);

							} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
								// 获取验证码成功，开始倒计时
								DnwToast toast = new DnwToast(BindPhoneActivity.this);
								toast.createToasts("正在发送，请稍后...", getLayoutInflater());
								phone = phoneEt.getText().toString().trim();
								if (timer != null) {
									timer.cancel();
								}
								timer = new Timer();
								// Reset to 61 so the first tick, one second after scheduling,
								// shows 60s. After 62 ticks the value is -1 and the handler
								// unlocks the button.
								countdown = 61;
								TimerTask task = new TimerTask() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												countdown--;
												// The message carries only the code 1. The number to
												// display comes from the shared countdown field,
												// already decremented just above.
												Message message = new Message();
												message.what = 1;
												countdownHandler.sendMessage(message);

											}
										});
									}

								};
								timer.schedule(task, 1000, 1000);
							}
						} else {
							((Throwable) data).printStackTrace();
							// On failure, data is cast to a Throwable whose message is parsed as a
							// JSON object. A non-empty detail field is shown and returns early; a
							// message that fails parsing falls through to the generic network
							// toast.
							try {
								Throwable throwable = (Throwable) data;
								JSONObject object = new JSONObject(throwable.getMessage());
								String des = object.optString("detail");// 错误描述
								if (!TextUtils.isEmpty(des)) {
									DnwToast toast = new DnwToast(BindPhoneActivity.this);
									toast.createToasts(des, getLayoutInflater());
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							DnwToast toast = new DnwToast(BindPhoneActivity.this);
							toast.createToasts("网络异常，请稍后重试", getLayoutInflater());
						}
					}
				});

			}
		};

	}

	/**
	 * Goes on to the server binding when the result is complete; otherwise it shows a wrong-code
	 * toast.
	 */
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (result == SMSSDK.RESULT_COMPLETE) {
					thirdRegister();
				} else {
					((Throwable) data).printStackTrace();
					DnwToast toast = new DnwToast(BindPhoneActivity.this);
					toast.createToasts("验证码有误", getLayoutInflater());
				}
			}
		});
	}

	/**
	 * Only message code 1 is handled. It shows the remaining seconds and disables the button; once
	 * countdown drops below zero it cancels the timer and restores the clickable red resend state.
	 * For example, the tick that makes countdown -1 ends with the plain resend text.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCode.setBackgroundResource(R.drawable.btn_resend_bg);
				getCode.setText(countdown + "s" + "重新获取");
				getCode.setClickable(false);
				if (countdown < 0) {
					timer.cancel();
					getCode.setText("重新获取");
					getCode.setBackgroundResource(R.drawable.btn_red_bg);
					getCode.setClickable(true);
				}
				break;
			}
		}
	};

	
	/**
	 * The handler is registered here and unregistered in onPause, so SDK results are delivered
	 * only while this screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册短信事件监听接口
		SMSSDK.registerEventHandler(handler);
		 //友盟统计
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 反注册短信事件监听接口
		SMSSDK.unregisterEventHandler(handler);
		 //友盟统计
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_identifynum_btn:
			// 获取验证码
			String code = "86";
			// The trimmed field text is sent with the fixed zone string. The outcome arrives later
			// through handler, which is where the countdown starts.
			SMSSDK.getVerificationCode(code, phoneEt.getText().toString().trim());

			break;
		case R.id.btn_bind_complete:
			// The code is checked against the phone stored when sending succeeded, not against the
			// current field text.
			String verificationCode = codeEt.getText().toString().trim();
			SMSSDK.submitVerificationCode("86", phone, verificationCode);
			break;
		case R.id.goback:
			finish();
			break;

		}

	}

	/**
	 * Posts the binding form and queues it under the tag cellPhones. Only a response whose result
	 * prints as true has an effect: it saves user id, nickname and picture to shared preferences,
	 * sets Constants.USERID and finishes with RESULT_OK. Any other result leaves the screen as it
	 * is.
	 */
	private void thirdRegister() {
		String url = "http://api.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String str) {
				System.out.println("绑定请求结果:" + str);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {
				}.getType();
				Map<String, Object> res = gson.fromJson(str, type);
				DnwToast dialog = new DnwToast(BindPhoneActivity.this);
				// Gson maps a JSON boolean to Boolean and a JSON string to String, so toString
				// matches either form of true.
				if (res.get("result").toString().equals("true")) {// 成功
					dialog.createToasts("登录成功", getLayoutInflater());
					MySharedPreference mySharedPreference = new MySharedPreference(BindPhoneActivity.this);
					// sharedPreferences 保存用户信息
					mySharedPreference.saveUserMessage(res.get("user_id").toString(),
							res.get("user_nicename").toString(), res.get("user_pic").toString());
					Constants.USERID = res.get("user_id").toString();
					setResult(RESULT_OK);
					finish();
				}
			}
		}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "cellPhones");
				// The launching intent must carry userid, open_id and open_type extras, since
				// userid is dereferenced directly. The value "0" leaves the userid parameter out
				// of the form.
				if (!getIntent().getStringExtra("userid").equals("0")) {
					Log.i("userid--->", getIntent().getStringExtra("userid"));
					map.put("userid", getIntent().getStringExtra("userid"));
				} else {
					Log.i("userid--->", "未传");
				}
				Log.i("open_id--->", getIntent().getStringExtra("open_id"));
				Log.i("open_type--->", getIntent().getStringExtra("open_type"));
				map.put("PhoneNumber", phone);
				Log.i("phone--->", phone);
				map.put("open_id", getIntent().getStringExtra("open_id"));
				map.put("open_type", getIntent().getStringExtra("open_type"));
				
				return map;
			}

		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "cellPhones");

	}

	/**
	 * Network and HTTP failures of the binding request appear as a long toast with the text
	 * VolleyErrorHelper builds.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(BindPhoneActivity.this, VolleyErrorHelper.getMessage(error, BindPhoneActivity.this),
					Toast.LENGTH_LONG).show();

		}
	}

}
