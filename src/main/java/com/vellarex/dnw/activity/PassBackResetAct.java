/*
 * Lets a user set a new password for an account identified earlier; the starting intent must carry
 * "phone" and "userid" extras, which initView reads once. Tapping the complete button checks that
 * both password fields are filled and match. setPasswd then posts the new password with the user
 * id through the application-wide Volley queue. If the response's result field reads true, the
 * screen returns RESULT_OK to its caller and closes; any other answer shows a failure toast, and
 * network errors go to StrErrListener.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.vellarex.dnw.utils.EditTextClear;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PassBackResetAct extends Activity implements OnClickListener{

	/**
	 * Only newEt's text is sent to the server; confirmEt is used only for the equality check in
	 * onClick.
	 */
	private EditText newEt,confirmEt;
	private ProgressDialog pd;
	/**
	 * Both are filled from intent extras in initView; userid tells the server which account to
	 * update.
	 */
	private String phone,userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_passback_reset);
		initView();
	}
	
	private void initView() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_passback_reset);
		topView.setAppTitle("找回密码");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		Button btnComplete = (Button) findViewById(R.id.passback_reset_btn);
		btnComplete.setOnClickListener(this);
		newEt = (EditText) findViewById(R.id.passback_pass_new);
		confirmEt = (EditText) findViewById(R.id.passback_new_confirm);
		EditTextClear.setEditTextClear(this, R.id.passback_pass_new, R.id.iv_clear_passback_pass_new);
		EditTextClear.setEditTextClear(this, R.id.passback_new_confirm, R.id.iv_clear_passback_new_confirm);
		pd = new ProgressDialog(this);
		// getExtras() returns null when the intent has no extras, so the caller must always pass
		// both values.
		phone = getIntent().getExtras().getString("phone");
		userid = getIntent().getExtras().getString("userid");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.passback_reset_btn:
			DnwToast toast = new DnwToast(this);
			String newStr = newEt.getText().toString();
			String confirmStr = confirmEt.getText().toString();
			// The checks run in order. If both fields are filled and equal, setPasswd runs; if
			// they differ, a mismatch toast shows; otherwise the first empty field is named, the
			// new field before the confirm field. For example, "abc" with an empty confirm field
			// fails the first test and reports the confirm field.
			if ((newStr != null && ! newStr.equals("")) && (confirmStr != null && ! confirmStr.equals(""))) {
				if (confirmStr.equals(newStr)) {
					setPasswd();
				}
				else{
					toast.createToasts("两次密码不一致", getLayoutInflater());
					return;
				}
			}
			else if(newStr == null || newStr.equals("")) {
				toast.createToasts("新密码不能为空", getLayoutInflater());
				return;
			}
			else if (confirmStr == null || confirmStr.equals("")) {
				toast.createToasts("确认密码不能为空", getLayoutInflater());
				return;
			}
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void setPasswd(){
		
		String url = "http://server.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("第三方请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> result = gson.fromJson(response,
								mapType);
						DnwToast dialog = new DnwToast(PassBackResetAct.this);
						// Gson maps a JSON boolean true to Boolean and a string "true" to String,
						// and both print as "true", so either form counts as success. The response
						// must contain a result key.
						if (result.get("result").toString().equals("true")) {
							dialog.createToasts("设置成功", getLayoutInflater());
							// Set before finish so the caller's onActivityResult sees RESULT_OK.
							PassBackResetAct.this.setResult(RESULT_OK);
							finish();
						} else {
							dialog.createToasts("设置失败", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// Volley calls getParams when it builds the request body, so the password
						// is read from newEt at send time, untrimmed.
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("action", "setPasswd");
						Log.i("userid--->", userid);
						hashMap.put("userid", userid);	
						hashMap.put("Password",newEt.getText().toString());
						return hashMap;
					}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"setPasswd");
	}
	
	/**
	 * Shows Volley failures as a long toast, with text from VolleyErrorHelper.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(PassBackResetAct.this,
					VolleyErrorHelper.getMessage(error, PassBackResetAct.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
