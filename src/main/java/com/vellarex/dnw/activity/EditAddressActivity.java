/*
 * Collects consignee name, phone, area and detail for one delivery address and posts it to the app
 * server, either as a new address or as an edit of an existing one. The "action" extra picks the
 * mode once in initView, and the same field is read again when the request builds its parameters,
 * so the title and the server action stay in step. Saving validates in onClick, shows a progress
 * dialog, then queues a Volley request whose success or error callback dismisses that dialog. On
 * success RESULT_OK is returned and the screen closes.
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
 * 添加/编辑收货地址界面
 * action为"edit"时编辑addid那条地址，否则添加一条新地址
 */
public class EditAddressActivity extends Activity implements View.OnClickListener {
	private EditText nameEt, phoneEt, areaEt, detailEt;
	private Dialog dialog;
	// 添加还是编辑
	private String action;
	// 地址管理界面的来源标识（如from_order），返回后地址列表重新加载
	private String from;
	/**
	 * Id of the address being edited; stays null in add mode, where it is never sent.
	 */
	private String addid;
	private String cnstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_address);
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
		action = getIntent().getStringExtra("action");
		from = getIntent().getStringExtra("from");
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_edit_address);
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.edit_address_name_et);
		phoneEt = (EditText) findViewById(R.id.edit_address_phone_et);
		areaEt = (EditText) findViewById(R.id.edit_address_area_et);
		detailEt = (EditText) findViewById(R.id.edit_address_detail_et);
		Button saveBtn = (Button) findViewById(R.id.edit_address_save_btn);
		saveBtn.setOnClickListener(this);
		// Any action other than "edit", including a missing extra, falls through to add mode,
		// because the literal is on the left of equals.
		if ("edit".equals(action)) {
			topView.setAppTitle("编辑地址");
			// 把要编辑的地址信息填入表单
			addid = getIntent().getStringExtra("addid");
			cnstatus = getIntent().getStringExtra("cnstatus");
			nameEt.setText(getIntent().getStringExtra("addsname"));
			phoneEt.setText(getIntent().getStringExtra("phone"));
			areaEt.setText(getIntent().getStringExtra("procityarea"));
			detailEt.setText(getIntent().getStringExtra("adddetail"));
		} else {
			topView.setAppTitle("添加地址");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.edit_address_save_btn:
			DnwToast toast = new DnwToast(this);
			// Checks run in field order and stop at the first empty field, so one tap shows at
			// most one toast; whitespace-only input counts as empty because of trim.
			if (nameEt.getText().toString().trim().equals("")) {
				toast.createToasts("收货人不能为空", getLayoutInflater());
			} else if (phoneEt.getText().toString().trim().equals("")) {
				toast.createToasts("手机号码不能为空", getLayoutInflater());
			} else if (areaEt.getText().toString().trim().equals("")) {
				toast.createToasts("所在地区不能为空", getLayoutInflater());
			} else if (detailEt.getText().toString().trim().equals("")) {
				toast.createToasts("详细地址不能为空", getLayoutInflater());
			} else {
				// The dialog is kept in a field so both the success listener and StrErrListener
				// can dismiss it.
				dialog = DnwDialog.ProgressDialog(EditAddressActivity.this);
				dialog.show();
				saveAddress();
			}
			break;
		}
	}

	/**
	 * 保存地址：添加为addAddress，编辑为editAddress
	 */
	private void saveAddress() {
		String url = "http://appserver.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						// The reply is parsed as a generic map and only "result" is read, compared
						// as text, so a JSON boolean true and the string "true" both count as
						// success.
						Map<String, Object> rootMap = gson.fromJson(response, type);
						if (rootMap.get("result").toString().equals("true")) {
							// RESULT_OK tells the launching screen the save went through; on
							// failure the screen stays open with the form as typed so the user can
							// retry.
							setResult(RESULT_OK);
							finish();
						} else {
							DnwToast toast = new DnwToast(EditAddressActivity.this);
							toast.createToasts("保存失败，请重新尝试", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the request body, so the form fields are
				// read at that moment rather than when saveAddress ran.
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Edit mode adds addid so the server knows which record to replace; add mode sends
				// no id.
				if ("edit".equals(action)) {
					hashMap.put("action", "editAddress");
					hashMap.put("addid", addid);
				} else {
					hashMap.put("action", "addAddress");
				}
				// Constants.USERID is the static id that LoginActivity sets after a successful
				// password login.
				hashMap.put("userid", Constants.USERID);
				hashMap.put("addsname", nameEt.getText().toString().trim());
				hashMap.put("phone", phoneEt.getText().toString().trim());
				hashMap.put("procityarea", areaEt.getText().toString().trim());
				hashMap.put("adddetail", detailEt.getText().toString().trim());
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "saveAddress");
	}

	/**
	 * Common failure path for network and server errors: closes the progress dialog if it is still
	 * up and shows a long toast with the text VolleyErrorHelper builds from the error; the form
	 * keeps its contents.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			Toast.makeText(EditAddressActivity.this,
					VolleyErrorHelper.getMessage(error, EditAddressActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
