/*
 * Takes the current, new and confirmation passwords and checks them one at a time on the "完成"
 * button. When all three are filled in and the two new ones match, it shows a progress dialog and
 * posts both passwords with the user id. The response's "result" value decides between a success
 * toast and a failure toast, while network errors show a Volley-derived message; both paths
 * dismiss the dialog, and the screen stays open either way.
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
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ModifyPassActivity extends Activity implements View.OnClickListener {
	
	private EditText oldPassEt,newPassEt,confirmEt;
	
	/**
	 * Progress dialog shared by onClick, the response listener and StrErrListener; it is dismissed
	 * on whichever outcome arrives.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_pass);
		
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
		//顶部控件
		CommonTopView topView = (CommonTopView)findViewById(R.id.topview_modify_pass);	
		topView.setAppTitle("修改密码");
		
		topView.setLeftImage(R.drawable.back_arr);
		topView.setRightButton("完成");
		Button completedBtn = topView.getRightButton();
		completedBtn.setTextColor(getResources().getColor(R.color.white));
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		completedBtn.setOnClickListener(this);

		// Each field is paired below with its own clear icon, found by view id.
		oldPassEt = (EditText) findViewById(R.id.modify_pass_old_text);
		newPassEt = (EditText) findViewById(R.id.modify_pass_new);
		confirmEt = (EditText) findViewById(R.id.modify_pass_new_confirm);
		//	编辑框清理
		EditTextClear.setEditTextClear(this,oldPassEt, R.id.iv_clear_modify_pass_old_text);
		EditTextClear.setEditTextClear(this, newPassEt, R.id.iv_clear_modify_pass_new);
		EditTextClear.setEditTextClear(this,confirmEt,R.id.iv_clear_new_confirm);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();			
			break;
		case R.id.rightButton:
			// This local DnwToast hides the dialog field in this block, so the progress dialog is
			// reached through this.dialog.
			final DnwToast dialog = new DnwToast(ModifyPassActivity.this);
			String oldStr = oldPassEt.getText().toString();
			String newStr = newPassEt.getText().toString();
			String confirmStr = confirmEt.getText().toString();
			// The checks run in order and only the first failure is shown. Input is not trimmed,
			// so a single space counts as filled in.
			if(oldStr==null||oldStr.equals("")){
				dialog.createToasts("当前密码不能为空",this.getLayoutInflater());
			}else{
				if(newStr==null||newStr.equals("")){
					dialog.createToasts("新密码不能为空",this.getLayoutInflater());
				}else{
					if(confirmStr==null||confirmStr.equals("")){
						dialog.createToasts("确认密码不能为空",this.getLayoutInflater());
					}else{
						// Exact, case-sensitive match; for example "abc" and "ABC" produce the
						// mismatch toast.
						if(confirmStr.equals(newStr)){							
							     // The dialog is shown before the request starts, so the response
							     // or the error listener can dismiss it.
							     this.dialog = DnwDialog.ProgressDialog(this);
								 this.dialog.show();
							 	ModifyPass();
						}else{
							dialog.createToasts("两次密码不一致",this.getLayoutInflater());
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 修改密码
	 */
	private void ModifyPass(){
		String url = "http://appserver.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						// Dismissed first, so the dialog closes before the result is read.
						if(dialog!=null && dialog.isShowing()){
							dialog.dismiss();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {}.getType();
							Map<String, Object> result = gson.fromJson(response, type);
							// toString lets both a JSON boolean true and the string "true" compare
							// equal to "true"; any other value counts as a failure.
							String rechangeResult = result.get("result").toString();

				            // 判断是否修改成功
				            if (rechangeResult.equals("true")) {
				            	DnwToast toast = new DnwToast(ModifyPassActivity.this);
				            	toast.createToasts("修改成功，请牢记你的新密码",ModifyPassActivity.this.getLayoutInflater());
				            } else {
				            	DnwToast toast = new DnwToast(ModifyPassActivity.this);
				            	toast.createToasts("当前密码有误，修改失败",ModifyPassActivity.this.getLayoutInflater());
				            }
					}
				},new StrErrListener()) {
			// Volley calls this when it builds the body, so the passwords are read from the fields
			// at that moment, not captured at click time.
			protected Map<String,String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<String,String>();
				map.put("newpass", newPassEt.getText().toString());   
				map.put("oldpass", oldPassEt.getText().toString());
				System.out.println(Constants.USERID);   
				map.put("userID", Constants.USERID);
				map.put("action", "resetPswd");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "resetPswd");
	}

	//错误监听类,监听网络错误
	private class StrErrListener implements Response.ErrorListener{

		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the progress dialog before the error message appears, the same as the success
			// path.
			if(dialog!=null && dialog.isShowing()){
				dialog.dismiss();
			}
			Toast.makeText(ModifyPassActivity.this, VolleyErrorHelper.getMessage(error, ModifyPassActivity.this), Toast.LENGTH_LONG).show();
		}
		
	}

}
