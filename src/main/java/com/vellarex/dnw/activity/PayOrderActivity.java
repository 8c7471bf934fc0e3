/*
 * Shows an order's id, total and optional delivery details from intent extras, lets the user pick
 * a payment method in a PayOrderAdapter list, and pays through PayService. When PayService reports
 * success, a Volley request sets the order state to "02" on the shop server, and only a "true"
 * reply closes the screen with RESULT_OK. A payment that does not complete leaves the order state
 * untouched and the screen open. The progress dialog is held in a field so both the success
 * listener and StrErrListener can dismiss it.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.vellarex.dnw.adapter.PayOrderAdapter;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import payment.PayService;

/**
 * 支付订单界面
 */
public class PayOrderActivity extends Activity implements View.OnClickListener {
	// 与PayOrderAdapter的行顺序一致
	private final String[] METHODS = { "alipay", "wechat", "unionpay", "tenpay" };
	private PayOrderAdapter adapter;
	private String orderid;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_order);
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
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_pay_order);
		topView.setAppTitle("支付订单");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

		orderid = getIntent().getStringExtra("orderid");
		String totalprice = getIntent().getStringExtra("totalprice");
		// 从确认订单来时带有收货信息（收货人/电话/地址/送货时间）
		String adddetal = getIntent().getStringExtra("adddetal");

		TextView orderIdTv = (TextView) findViewById(R.id.pay_order_id_tv);
		orderIdTv.setText(String.format(getString(R.string.pay_order_id), orderid));
		TextView totalTv = (TextView) findViewById(R.id.pay_order_total_tv);
		totalTv.setText(String.format(getString(R.string.pay_order_total), totalprice));
		TextView addTv = (TextView) findViewById(R.id.pay_order_add_tv);
		// Null and empty both hide the label with GONE, so it takes no space in the layout.
		if (adddetal != null && !adddetal.equals("")) {
			addTv.setText(adddetal);
			addTv.setVisibility(View.VISIBLE);
		} else {
			addTv.setVisibility(View.GONE);
		}

		ListView payLv = (ListView) findViewById(R.id.pay_order_listview);
		adapter = new PayOrderAdapter(this, true);
		payLv.setAdapter(adapter);
		Button payBtn = (Button) findViewById(R.id.pay_order_btn);
		payBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.pay_order_btn:
			List<Boolean> checkList = adapter.getCheckList();
			// indexOf(true) takes the first checked row and gives -1 when none is checked; the
			// index maps into METHODS, so a checked second row sends "wechat".
			int method = checkList.indexOf(true);
			DnwToast toast = new DnwToast(this);
			if (method < 0) {
				toast.createToasts("请选择支付方式", getLayoutInflater());
				return;
			}
			// 向支付服务发起支付
			boolean paid = PayService.pay(orderid, METHODS[method]);
			// The pay call returns its outcome directly, before any dialog is shown; the order
			// state is only changed after it reports true.
			if (paid) {
				dialog = DnwDialog.ProgressDialog(PayOrderActivity.this);
				dialog.show();
				SetOrderState(orderid, "02");// 状态为02已付款
			} else {
				toast.createToasts("支付未完成，订单仍为待付款", getLayoutInflater());
			}
			break;
		}
	}

	/** 设置订单状态 */
	private void SetOrderState(final String orderId, final String orderstate) {
		String url = "http://shop.example/appservers/";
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
						// Parsing is guarded here, so malformed JSON leaves res null, which the
						// check below treats as a failed request.
						Map<String, Object> res = null;
						try {
							res = gson.fromJson(response, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DnwToast toast = new DnwToast(PayOrderActivity.this);
						// Success needs a parsed map whose "result" reads "true"; otherwise a
						// retry toast shows and the screen stays open.
						if (res != null && res.get("result").toString().equals("true")) {
							toast.createToasts("支付成功", getLayoutInflater());
							setResult(RESULT_OK);
							finish();
						} else {
							toast.createToasts("亲，请求失败，请重试", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Both values come from the final parameters captured by this anonymous request,
				// so the body carries exactly what SetOrderState was called with.
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderid", orderId);
				params.put("orderstate", orderstate);
				params.put("action", "SetOrderState");
				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "SetOrderState");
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
			Toast.makeText(PayOrderActivity.this,
					VolleyErrorHelper.getMessage(error, PayOrderActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}
}
