/*
 * Second recovery step: it reads the phone and userid extras, shows which number the code went to,
 * and submits the typed code to SMSSDK. A one-second Timer feeds a Handler that labels the resend
 * button until a counter drops below zero, then enables resending. Once the SDK acknowledges a
 * resend, the countdown restarts. A completed submit opens PassBackResetAct, and that screen's
 * RESULT_OK is passed up through setResult.
 */
package com.vellarex.dnw.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PassBackIdentifyAct extends Activity implements View.OnClickListener {
	private EditText etIdentifyNum;
	private Button resendBtn;
	private EventHandler handler;
	private String phone;
	private Timer timer;
	/**
	 * Starts at 61 so the first tick, one second after scheduling, shows 60.
	 */
	private int countdown = 60 + 1;
	private String userid;
	private final int REQUEST_CODE=20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passback_identify);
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	private void initView() {

		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_passback_identify);
		topView.setAppTitle("找回密码");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		
		Button submitBtn = (Button) findViewById(R.id.pass_back_btn_submit);
		submitBtn.setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.passback_identify_notify);
		etIdentifyNum = (EditText) findViewById(R.id.passback_et_put_identify);
		phone = getIntent().getExtras().getString("phone");
		userid = getIntent().getExtras().getString("userid");
		textView.setText(String.format(getResources().getString(R.string.already_send_identify_code), phone));
		
		resendBtn = (Button) findViewById(R.id.resend_identifynum_btn);
		
		handler = new EventHandler() {
			public void afterEvent(final int event, final int result,final Object data) {
				// Submit results go to afterSubmit. A get-code event (a resend) restores the grey
				// background and restarts the countdown on the UI thread, whatever its result.
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					afterSubmit(result, data);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					runOnUiThread(new Runnable() {
						public void run() {
							resendBtn.setBackground(getResources().getDrawable(R.drawable.btn_resend_bg));
							initTime();
						}
					});
				}
			}
		};
		SMSSDK.registerEventHandler(handler);
		// The countdown starts as soon as the screen opens, because the previous screen already
		// sent a code.
		initTime();
	}

	private void initTime() {
		// Resetting to 61 makes every restart count from 60 again. A new Timer is needed because a
		// cancelled java.util.Timer cannot schedule more tasks.
		countdown = 60 + 1;
		timer = new Timer();
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The decrement runs on the UI thread, and the message is then handled by
						// countdownHandler on the main thread as well.
						countdown--;
						Message message = new Message();
						message.what = 1;
						countdownHandler.sendMessage(message);
					}
				});
			}
		};
		timer.schedule(task, 1000, 1000);
	}

	@SuppressLint("HandlerLeak") Handler countdownHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Kept unclickable on every tick until the counter runs out.
				resendBtn.setClickable(false);
				resendBtn.setText((countdown) + "s" + "重新获取");
				// Trace: the tick at n seconds leaves 61-n, so "0s重新获取" shows at 61 s and the tick
				// at 62 s reaches -1, cancels the timer and enables resending.
				if (countdown < 0) {
					timer.cancel();
					resendBtn.setText("重新获取");
					resendBtn.setBackground(getResources().getDrawable(R.drawable.btn_red_bg));
					resendBtn.setClickable(true);
					
					// The resend listener is attached only once the countdown has ended; tapping
					// it toasts and requests a new code for the same phone.
					resendBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DnwToast toast = new DnwToast(PassBackIdentifyAct.this);
							toast.createToasts("正在发送，请稍后...", getLayoutInflater());
							SMSSDK.getVerificationCode("86", phone);
						}
					});
					
					
				}
				break;
			}
		};
	};
	private void afterSubmit(final int result, final Object data) {
		runOnUiThread(new Runnable() {
			public void run() {
				// A completed submit forwards the phone and userid to the reset screen. Otherwise
				// data is treated as a Throwable and a wrong-code toast is shown.
				if (result == SMSSDK.RESULT_COMPLETE) {
					Intent intent = new Intent(PassBackIdentifyAct.this,PassBackResetAct.class);
					intent.putExtra("phone", phone);
					intent.putExtra("userid", userid);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					((Throwable) data).printStackTrace();
					DnwToast toast = new DnwToast(PassBackIdentifyAct.this);
					toast.createToasts("验证码有误", getLayoutInflater());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_back_btn_submit:
			String verificationCode = etIdentifyNum.getText().toString().trim();
			// The answer arrives through the event handler as EVENT_SUBMIT_VERIFICATION_CODE.
			SMSSDK.submitVerificationCode("86", phone,verificationCode);
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

}
