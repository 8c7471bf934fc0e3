/*
 * Lets the user edit their nickname and saves it on the server. initView fills the field from the
 * nickname extra. The save button checks that the text is non-empty, copies it into nickName and
 * calls changeNickName, which posts it together with Constants.USERID. On success the name is
 * stored in shared preferences, returned in the result intent and announced by a changeName
 * broadcast, and the screen closes; otherwise a failure toast is shown.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

/**
 * 修改昵称界面
 * 
 */
public class ChangeNameActivity extends Activity implements View.OnClickListener {
	private EditText nickNameEdit;
	/**
	 * Starts as the value passed in and is replaced with the edited text just before the request.
	 * Both getParams and the success path read it.
	 */
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_name);
		initView();
	}

	private void initView() {
		CommonTopView topView = (CommonTopView)findViewById(R.id.topview_nickname);
		topView.setAppTitle("昵称");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		Button saveBtn = topView.getRightButton();
		topView.setRightButton("保存");
		saveBtn.setOnClickListener(this);
		goBack.setOnClickListener(this);
		nickNameEdit = (EditText) findViewById(R.id.change_nickname_edit);
		// getExtras must be non-null, so the screen expects to be started with a nickname extra.
		nickName = getIntent().getExtras().getString("nickname");
		nickNameEdit.setText(nickName);
		EditTextClear.setEditTextClear(this, R.id.change_nickname_edit, R.id.iv_clear_change_nickname);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.rightButton:
			// Only an empty string is rejected. The text is not trimmed, so a name made of spaces
			// is sent as it is.
			if (nickNameEdit.getText().toString() == null||nickNameEdit.getText().toString().equals("")) {
				DnwToast toast = new DnwToast(ChangeNameActivity.this);
				toast.createToasts("昵称不能为空哦！", getLayoutInflater());
			}else{
				nickName=nickNameEdit.getText().toString();
				changeNickName();
			}
			break;

		}

	}
	/**
	 * 请求接口修改昵称
	 */
	
	private void changeNickName() {
				String url = "http://api.example/appservers/";
				StringRequest stringRequest = new StringRequest(Request.Method.POST,url,                                        
				        new Response.Listener<String>() {
				            
				            @Override
				            public void onResponse(String str) {
				            	System.out.println("请求结果:"+str);
				            	Gson gson=new Gson();
				    			Type type = new TypeToken<Map<String, Object>>() {}.getType();
				    			// Stays null when the body cannot be parsed as a map, and the
				    			// check below then treats that as a failed change.
				    			Map<String, Object> res = null;
				    			try {
				    				res = gson.fromJson(str, type);
				    				
				    			} catch (Exception e) {
				    				e.printStackTrace();
				    			}
				                // Passes only when result is the JSON string true. A JSON boolean
				                // deserializes to Boolean and does not equal the string.
				                if (res != null && "true".equals(res.get("result"))) {
				    				//保存昵称到sharedPreferences
				                	Intent intent = new Intent();
				    				// The result intent hands the new name back to the caller, and
				    				// the changeName broadcast lets any registered receiver react
				    				// to it.
				    				MySharedPreference mySharedPreference = new MySharedPreference(ChangeNameActivity.this);
				    				mySharedPreference.saveNickName(nickName);
				    				intent.putExtra("nickname", nickName);
				    				setResult(RESULT_OK, intent);
				    				//发送修改昵称广播
				    				Intent mIntent = new Intent("changeName");
				    				mIntent.putExtra("com.vellarex.dnw", "我的昵称");
				    				sendBroadcast(mIntent);
				    				finish();
				    			} else {
				    				DnwToast toast = new DnwToast(ChangeNameActivity.this);
				    				toast.createToasts("修改失败，请重新尝试", getLayoutInflater());
				    			}
				            }
				        }, new StrErrListener()) {
				    // Constants.USERID must already hold the logged-in user's id, since it is
				    // logged and sent as the userid parameter.
				    protected Map<String, String> getParams() throws AuthFailureError {
				        HashMap<String, String> map = new HashMap<String, String>();
				        Log.i("userid--->", Constants.USERID);
				        map.put("userid", Constants.USERID);
				        map.put("nickname", nickName);
				        map.put("action", "changeNickname");
				        return map;
				    }

				};
				MyApplication.getInstance().addToRequestQueue(
						stringRequest, "changeNickname");
	}
	/**
	 * Volley errors show VolleyErrorHelper's message in a long toast, separate from the failure
	 * toast used for unsuccessful responses.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(ChangeNameActivity.this,
					VolleyErrorHelper.getMessage(error, ChangeNameActivity.this),
					Toast.LENGTH_LONG).show();
		}

	}

}
