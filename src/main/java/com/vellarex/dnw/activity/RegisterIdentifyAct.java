/*
 * Second step of sign-up: takes the phone and password passed from RegisterActivity, accepts the
 * SMS code, offers a resend after a countdown, and registers the account once SMSSDK confirms the
 * code. Submitting calls SMSSDK.submitVerificationCode. The EventHandler sends a submit result to
 * afterSubmit, which on success calls registerUser, while a new code-sent event restarts the
 * countdown. Each Timer tick lowers the shared countdown field on the UI thread and then messages
 * countdownHandler, which updates the resend button and enables it when time runs out. A true
 * server result returns RESULT_OK, so the previous screen closes as well.
 */
package com.vellarex.dnw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class RegisterIdentifyAct extends Activity implements
		OnClickListener {
	private EditText etIdentifyNum;
	private Button resendBtn;
	private String phone, pass;
	/**
	 * The Timer driving the current countdown; initTime replaces it, and countdownHandler cancels
	 * it when time runs out.
	 */
	private Timer timer;
	/**
	 * Seconds left before a resend is allowed. It is changed only on the UI thread, so the tick
	 * and the handler see the same value.
	 */
	private int countdown = 61;
	private EventHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_identify);
		initView();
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

	/**
	 * 初始化
	 */
	private void initView() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_register_identify);
		topView.setAppTitle("注册");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		Button submitBtn = (Button) findViewById(R.id.register_id_btn_submit);
		submitBtn.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.register_identify_notify);
		etIdentifyNum = (EditText) findViewById(R.id.register_et_put_identify);
		// 得到当前用户的输入手机号
		phone = getIntent().getExtras().getString("phone");
		pass = getIntent().getExtras().getString("pass");
		// Fills the notice text's format placeholder with the phone number the code was sent to.
		textView.setText(String.format(
				getResources().getString(R.string.already_send_identify_code),
				phone));
		resendBtn = (Button) findViewById(R.id.register_resend_identifynum_btn);

		handler = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				// A submit result goes to afterSubmit, which moves to the UI thread itself. A
				// code-sent event restores the resend background and restarts the countdown,
				// whatever its result.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						public void run() {
							resendBtn.setBackground(getResources().getDrawable(
									R.drawable.btn_resend_bg));
							initTime();
						}
					});
				}
			}
		};

		SMSSDK.registerEventHandler(handler);
		// Starts the first countdown at once, because the code was already requested on the
		// previous screen.
		initTime();
	}

	private void initTime() {
		// Reset to 61 so the first tick, one second after scheduling, shows 60s.
		countdown = 61;
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The decrement happens on the UI thread before the message is sent, so
						// handleMessage reads the updated value.
						countdown = countdown - 1;
						Message message = new Message();
						message.what = 1;
						countdownHandler.sendMessage(message);
					}
				});
			}

		};
		// First run after 1000 ms, then every 1000 ms until countdownHandler cancels the timer.
		timer.schedule(task, 1000, 1000);// 开始计时
	}

	/**
	 * Built while the activity is constructed on the UI thread, so this Handler uses the main
	 * looper and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The button stays unclickable while counting. On the tick that takes countdown to
				// -1, about 62 seconds after initTime, the timer stops and the button turns into a
				// red, clickable resend button.
				resendBtn.setClickable(false);
				resendBtn.setText(countdown + "s" + "重新获取");
				if (countdown < 0) {
					timer.cancel();
					resendBtn.setText("重新获取");
					resendBtn.setBackgroundResource(R.drawable.btn_red_bg);
					resendBtn.setClickable(true);
					// The resend listener is attached only here, so taps before the first
					// countdown ends do nothing. Its request's result returns to handler as
					// EVENT_GET_VERIFICATION_CODE, which restarts the countdown.
					resendBtn.setOnClickListener(new Button.OnClickListener() {

						@Override
						public void onClick(View v) {
							DnwToast toast = new DnwToast(
									RegisterIdentifyAct.this);
							toast.createToasts("正在发送，请稍后...",
									getLayoutInflater());
							SMSSDK.getVerificationCode("86", phone);
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};

	// 验证后的处理
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// RESULT_COMPLETE means the SDK accepted the code; any other result is reported as
				// a wrong code, and data is read as a Throwable.
				if (result == SMSSDK.RESULT_COMPLETE) {
					// 输入验证码正确，发送到服务器存数据库 ,提示注册成功
					registerUser();

				} else {
					((Throwable) data).printStackTrace();
					DnwToast toast = new DnwToast(RegisterIdentifyAct.this);
					toast.createToasts("验证码有误", getLayoutInflater());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 确定按钮
		case R.id.register_id_btn_submit:
			String verificationCode = etIdentifyNum.getText().toString()
					.trim();
			// SMSSDK checks the trimmed code against the phone number with country code 86, and
			// the result arrives in handler.
			SMSSDK.submitVerificationCode("86", phone, verificationCode);
			break;
		// 返回
		case R.id.goback:
			finish();
			break;
		}
	}

	/**
	 * 注册请求接口
	 */
	private void registerUser() {

		String url = "http://server.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("注册请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> result = gson.fromJson(response,
								mapType);
						DnwToast dialog = new DnwToast(RegisterIdentifyAct.this);
						// Success requires the result field to print as "true", as a JSON boolean
						// or a string.
						if (result.get("result").toString().equals("true")) {
							// RESULT_OK makes RegisterActivity's onActivityResult close that
							// screen as well.
							RegisterIdentifyAct.this.setResult(RESULT_OK);
							finish();
							dialog.createToasts("注册成功", getLayoutInflater());
						} else {
							dialog.createToasts("注册失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "registerUser");
						// The server gets the phone as PhoneNumber and the trimmed password passed
						// from RegisterActivity as Password.
						hashMap.put("PhoneNumber",phone);
						hashMap.put("Password",pass);
						return hashMap;
					}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"registerUser");
	}

	/**
	 * Shows Volley failures as a long toast with VolleyErrorHelper's message.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(RegisterIdentifyAct.this,
					VolleyErrorHelper.getMessage(error, RegisterIdentifyAct.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
