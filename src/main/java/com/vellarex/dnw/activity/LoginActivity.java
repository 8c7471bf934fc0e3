/*
 * Signs a user in either with phone number and password against the app server, or through a
 * third-party platform via ShareSDK followed by a phone-binding screen. Password login posts a
 * Volley request; on success the user id, nickname and picture are stored through
 * MySharedPreference, the id is copied into the static Constants.USERID, and RESULT_OK is
 * returned. Third-party login authorises on the chosen platform, then starts BindPhoneActivity for
 * a result, and this screen finishes with RESULT_OK only when that screen does. Register and
 * forgot-password links open their screens without waiting for a result.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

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
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	// 第三方登录后绑定手机号的请求码
	private final int BIND_REQUEST = 21;
	private EditText phoneEt, passEt;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// ShareSDK is initialised before initView wires the platform buttons, so thirdLogin can
		// fetch a platform on the first tap.
		ShareSDK.initSDK(this);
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
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_login);
		topView.setAppTitle("登录");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.login_phone_et);
		passEt = (EditText) findViewById(R.id.login_pass_et);
		Button loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		TextView registerTv = (TextView) findViewById(R.id.login_register_tv);
		registerTv.setOnClickListener(this);
		TextView forgetTv = (TextView) findViewById(R.id.login_forget_pass_tv);
		forgetTv.setOnClickListener(this);
		findViewById(R.id.login_qq_btn).setOnClickListener(this);
		findViewById(R.id.login_wechat_btn).setOnClickListener(this);
		findViewById(R.id.login_weibo_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.login_btn:
			DnwToast toast = new DnwToast(this);
			// Fields are checked in order and the first empty one stops the login with a toast;
			// whitespace-only input counts as empty.
			if (phoneEt.getText().toString().trim().equals("")) {
				toast.createToasts("手机号码不能为空", getLayoutInflater());
			} else if (passEt.getText().toString().trim().equals("")) {
				toast.createToasts("密码不能为空", getLayoutInflater());
			} else {
				// The dialog lives in a field so both the response listener and StrErrListener can
				// dismiss it.
				dialog = DnwDialog.ProgressDialog(LoginActivity.this);
				dialog.show();
				login();
			}
			break;
		case R.id.login_register_tv:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.login_forget_pass_tv:
			intent = new Intent(LoginActivity.this, PassBackActivity.class);
			startActivity(intent);
			break;
		case R.id.login_qq_btn:
			thirdLogin(QQ.NAME);
			break;
		case R.id.login_wechat_btn:
			thirdLogin(Wechat.NAME);
			break;
		case R.id.login_weibo_btn:
			thirdLogin(SinaWeibo.NAME);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only the bind result is handled; a cancelled or failed binding leaves the login screen
		// open for another attempt.
		case BIND_REQUEST:
			// 绑定手机号成功即登录成功
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方登录：授权成功后带上open_id去绑定手机号
	 */
	private void thirdLogin(String name) {
		Platform plat = ShareSDK.getPlatform(this, name);
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(final Platform platform, int action,
					HashMap<String, Object> res) {
				// 回调可能不在主线程
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The platform's own user id is passed as open_id and the platform name as
						// open_type for the binding screen to link the account.
						Intent intent = new Intent(LoginActivity.this,
								BindPhoneActivity.class);
						intent.putExtra("userid", Constants.USERID);
						intent.putExtra("open_id", platform.getDb().getUserId());
						intent.putExtra("open_type", platform.getName());
						startActivityForResult(intent, BIND_REQUEST);
					}
				});
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				// Errors and cancellations only show a toast on the UI thread; no request is sent
				// and the screen stays open.
				t.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DnwToast toast = new DnwToast(LoginActivity.this);
						toast.createToasts("授权失败，请重试", getLayoutInflater());
					}
				});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DnwToast toast = new DnwToast(LoginActivity.this);
						toast.createToasts("已取消授权", getLayoutInflater());
					}
				});
			}
		});
		// Starts the platform flow; its outcome arrives only through the listener set above.
		plat.showUser(null);
	}

	/**
	 * 手机号和密码登录——login
	 */
	private void login() {
		String url = "http://server.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("登录请求结果:" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> res = gson.fromJson(response,
								mapType);
						DnwToast toast = new DnwToast(LoginActivity.this);
						// The string form of "result" must be "true"; anything else, including a
						// JSON false, shows the wrong phone or password toast.
						if (res.get("result").toString().equals("true")) {
							toast.createToasts("登录成功", getLayoutInflater());
							MySharedPreference mySharedPreference = new MySharedPreference(
									LoginActivity.this);
							// sharedPreferences 保存用户信息
							mySharedPreference.saveUserMessage(res.get("userid")
									.toString(), res.get("user_nicename")
									.toString(), res.get("user_pic").toString());
							// Set after the preferences are written, so later requests in this
							// process, such as address and comment posts, send this id.
							Constants.USERID = res.get("userid").toString();
							// RESULT_OK tells the caller that the user is now signed in.
							setResult(RESULT_OK);
							finish();
						} else {
							toast.createToasts("手机号码或密码错误", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("action", "login");
				hashMap.put("PhoneNumber", phoneEt.getText().toString().trim());
				// The password is trimmed like the phone number, so leading or trailing spaces
				// typed into it are never sent.
				hashMap.put("Password", passEt.getText().toString().trim());
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "login");
	}

	/**
	 * Common failure path: dismisses the progress dialog if shown and shows a long toast with the
	 * text VolleyErrorHelper builds from the error.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(LoginActivity.this,
					VolleyErrorHelper.getMessage(error, LoginActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
