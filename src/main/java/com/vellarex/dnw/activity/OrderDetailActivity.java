/*
 * Shows one order's details. On creation it posts a getOrderDetail request for the "orderid"
 * extra, and the JSON reply fills the item list, total, item count, contact and time views, then
 * reveals the scroll view. The "action" extra decides the bottom button's label or hides the bar.
 * onClick then routes on that label: paying opens PayOrderActivity, and confirming receipt posts
 * SetOrderState and relabels the button when it succeeds. Both requests share the URL field and an
 * error listener that toasts the text from VolleyErrorHelper.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.vellarex.dnw.adapter.OrderDetailAdapter;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
	private TextView numTv;
	private TextView namePhoneTv;
	private TextView addsDetailTv;
	private TextView totalPriceTv;
	private TextView timeTxt;
	private MyListView orderLv;
	/**
	 * Status label from the launching intent's "action" extra, read only in initView to set up the
	 * bottom bar.
	 */
	private String orderStatus;
	private ScrollView mScrollView;
	private ArrayList<String> goodsid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_detail);
		// Queuing before initView is fine because Volley hands responses back on the main thread,
		// and that can only happen after onCreate returns, by which time the views below have been
		// looked up.
		getOrderDetail();
		initView();
	}

	private void initView() {
		try {
			orderStatus =getIntent().getStringExtra("action");
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_order_detail);
		topView.setAppTitle("订单详情");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		
		mScrollView=(ScrollView)findViewById(R.id.order_detail_scrollview);
		
		RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.order_detail_bottom_layout);
		Button toPayBtn = (Button) findViewById(R.id.order_detail_topay_btn);
		// "待付款" shows a pay button, "待发货" and "已发货" both show confirm-receipt, and every other
		// status hides the whole bottom layout. The two review branches still set a label even
		// though the bar is hidden.
		if (orderStatus.equals("待付款")) {
			toPayBtn.setText("去付款");
		} else if (orderStatus.equals("已取消")) {
			bottomLayout.setVisibility(View.GONE);
		} else if (orderStatus.equals("已付款")) {
			bottomLayout.setVisibility(View.GONE);
		} else if (orderStatus.equals("待发货")) {
			toPayBtn.setText("确认收货");
		} else if (orderStatus.equals("已发货")) {
			toPayBtn.setText("确认收货");
		} else if (orderStatus.equals("去评价")) {
			bottomLayout.setVisibility(View.GONE);
			toPayBtn.setText("去评价");
		} else if (orderStatus.equals("追加评价")) {
			bottomLayout.setVisibility(View.GONE);
			toPayBtn.setText("追加评价");
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		// One listener serves every state and branches on the button's current text, so these
		// labels must match the strings compared in onClick exactly.
		toPayBtn.setOnClickListener(this);
		
		numTv  = (TextView) findViewById(R.id.order_detail_goodslist_num_tv);
		timeTxt = (TextView) findViewById(R.id.order_detail_time);
		totalPriceTv = (TextView) findViewById(R.id.order_detail_text_total_price);
		namePhoneTv = (TextView) findViewById(R.id.order_detail_add_name_phone);
		addsDetailTv = (TextView) findViewById(R.id.order_detail_add_detail);
		RelativeLayout goodslistLayout = (RelativeLayout) findViewById(R.id.order_detail_goodslist_relative);
		goodslistLayout.setOnClickListener(this);
		orderLv = (MyListView) findViewById(R.id.order_detail_listview);
		

		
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
		case R.id.goback:
			finish();
			break;
		case R.id.order_detail_topay_btn :
			// The order id and total price are copied from this activity's own intent, and
			// from="pay" is added. Any exception while building or starting the intent ends in the
			// error toast instead.
			if ((((Button) v).getText().toString()).equals("去付款")) {
				
				try {
					String orderid = getIntent().getStringExtra("orderid");
					String totalprice = getIntent().getStringExtra("totalprice");
					Intent intent  = new Intent(this, PayOrderActivity.class);
					intent.putExtra("from", "pay");
					intent.putExtra("totalprice",totalprice);
					intent.putExtra("orderid",orderid);
					startActivity(intent);
				} catch (Exception e) {
					DnwToast dnwToast = new DnwToast(this);
					dnwToast.createToasts("订单信息有误，请重试", getLayoutInflater());
					e.printStackTrace();
				}
				
			} else if (((Button) v).getText().toString().equals("确认收货")) {
				
				try {
					// Receipt is confirmed through a dialog: only the positive button posts the
					// state change, and the negative one just closes the dialog.
					new AlertDialog.Builder(this).setTitle("提示").setMessage("确定收货吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The order id is read again from the launching intent
											// at click time and sent with state "05".
											SetOrderState(getIntent().getStringExtra("orderid"),"05");//状态为05
										}
									})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} catch (Exception e) {
					DnwToast dnwToast = new DnwToast(this);
					dnwToast.createToasts("订单信息有误，请重试", getLayoutInflater());
					e.printStackTrace();
				}
				
			} else if (((Button) v).getText().toString().equals("去评价")) {  
				
			} else if (((Button) v).getText().toString().equals("追加评价")) {
			}
			break;
		case R.id.order_detail_goodslist_relative :
			break;
			
		}

	}
	/**
	 * Endpoint shared by both requests; the server tells them apart by the "action" POST
	 * parameter.
	 */
	private String url = "http://shop.example/appservers/";

	/**设置订单状态 */
	private void SetOrderState(final String orderId, final String orderstate) {
		// If parsing fails, res stays null and the reply falls through to the failure toast,
		// leaving the button label unchanged.
		StringRequest stringRequest = new StringRequest(Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("请求结果:" + response);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				Map<String, Object> res = null;
				try {
					res= gson.fromJson(response, type);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: {"result":true} parses to a Boolean whose toString is "true", so the
				// button is relabelled to the review label. {"result":"false"} shows the failure
				// toast.
				if (res != null && res.get("result").toString().equals("true") ) {
					((Button) findViewById(R.id.order_detail_topay_btn)).setText("去评价");
				}else {
					
					DnwToast toast= new DnwToast(OrderDetailActivity.this);
					toast.createToasts("亲，请求失败，请重试", getLayoutInflater());
				}
			}
		}, getStrErrListener()) {
			@Override
			// Post请求参数
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley form-encodes these three values as the POST body when the request is
				// sent.
				Map<String, String> map = new HashMap<String, String>();
				map.put("orderid", orderId);
				map.put("orderstate", orderstate);
				map.put("action", "SetOrderState");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"SetOrderState");
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {

		StringRequest stringRequest = new StringRequest(Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println("请求结果:" + response);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				Map<String, Object> res = null;
				try {
					res = gson.fromJson(response, type);
					// The expected shape is an "orderdetail" object holding an "ordercontents"
					// list plus "addsname", "phonenum", "address" and "order_messages". A missing
					// key or wrong type throws inside this try, shows "数据格式有误" and never reaches
					// the setVisibility call.
					Map<String, Object> orderMap = (Map<String, Object>) res.get("orderdetail");
					List<Map<String, Object>> list = (List<Map<String, Object>>) orderMap.get("ordercontents");
					// An empty or absent item list skips the adapter, total and count, but the
					// contact, address and time fields below are still filled.
					if(null != list && list.size() != 0) {
						OrderDetailAdapter orderDetailAdapter  = new OrderDetailAdapter(OrderDetailActivity.this, list);
						orderLv.setAdapter(orderDetailAdapter);
						// The total comes from the adapter, so it is computed from the same list
						// the rows show.
						totalPriceTv.setText("￥"+orderDetailAdapter.getTotalPrice()); 
						// The count is the list size as a string, e.g. three items put "3" into
						// the format resource.
						numTv.setText(String.format(getResources().getString(R.string.order_detail_goodnum_tv_string), list.size()+""));
					}
					// String concatenation prints "null" for a missing name or phone instead of
					// throwing, unlike the toString calls on the next two lines.
					namePhoneTv.setText(orderMap.get("addsname")+ "    "+ orderMap.get("phonenum"));
					addsDetailTv.setText(orderMap.get("address").toString());
					timeTxt.setText(orderMap.get("order_messages").toString());
					mScrollView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					new DnwToast(OrderDetailActivity.this).createToasts("数据格式有误", getLayoutInflater());
				}
				
				
			}
		}, getStrErrListener()) {
			@Override
			// Post请求参数
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The order id is read when Volley builds the body, not when the request object is
				// created.
				map.put("orderid", getIntent().getStringExtra("orderid"));
				map.put("action", "getOrderDetail");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"getOrderDetail");
	}
	
	/**
	 * 错误回调
	 */
	private Response.ErrorListener getStrErrListener() {
		// Each request gets a fresh listener instance.
		return new StrErrListener();
	}

	/**
	 * 错误回调实现类
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError err) {
			Toast.makeText(OrderDetailActivity.this,
					VolleyErrorHelper.getMessage(err, OrderDetailActivity.this),
					Toast.LENGTH_LONG).show();

		}

	}
}
