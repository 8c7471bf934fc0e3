/*
 * Shows an order-confirmation screen for goods that arrive as parallel string lists in the
 * launching Intent, totals them, and submits the order. onCreate starts two Volley POSTs (default
 * address, best coupon) before initView runs; Volley delivers their responses later on the main
 * thread, so the callbacks see the views and the totalprice that initView set. The coupon response
 * applies a tier discount, wires the coupon toggle through mHandler and only then enables the pay
 * button, which calls buyGoods once an address id is known. The fields addid, orderInfo,
 * totalprice, couponString and useCouponStatus carry state between address picking, coupon
 * toggling and order submission.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.vellarex.dnw.adapter.ConfirmOrderAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwProgressBar;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.MyListView;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends Activity implements
		OnClickListener {
	private CommonTopView topView;
	private DnwProgressBar dnwProgressBar;
	private Button toPayBtn;
	private TextView totalPriceTv;
	private TextView couponTv;
	private RelativeLayout addnull, couponLayout;
	private LinearLayout addDetail;
	private ImageView goBack;
	private TextView timeTxt, invoiceTxt;
	private RadioGroup timeGroup, invoiceGroup;
	private ImageView arrImg;
	private MyListView orderLv;
	private Dialog dnwDialog;
	/**
	 * Request codes for ManageAddActivity: 20 when no address is shown yet, 21 when changing a
	 * shown address; onActivityResult branches on them.
	 */
	private final int ADD_NULL_REQUESTCODE = 20;
	private final int ADD_CHANGE_REQUESTCODE = 21;
	/**
	 * Sent as the "action" extra to ManageAddActivity for both request codes.
	 */
	private final String ACTION = "from_order";
	private TextView goodsNumTv;
	/**
	 * Address summary built as "name/phone/province+detail"; buyGoods appends "/" and the
	 * delivery-time text before handing it to PayOrderActivity.
	 */
	private String orderInfo;
	private View timeXuxian, invoiceXuxian;
	/**
	 * Parallel lists from the Intent: index i of each list describes the same item, so they are
	 * expected to have matching lengths.
	 */
	private ArrayList<String> goodsid, pricelist, numlist,variationidList;
	/**
	 * Running payable amount: set from the item sum in initView, then lowered or raised by the
	 * coupon value as the coupon is applied or toggled.
	 */
	private Float totalprice = 0.0f;
	/**
	 * addid stays null until an address is known, and the pay button refuses to submit while it is
	 * null or empty. couponString has the form code-price-codeID.
	 */
	private String addid, couponString = null;
	/**
	 * True while the coupon is applied; buyGoods sends "coupons" only when this is true.
	 */
	private Boolean useCouponStatus = false;
	/**
	 * Face value of the coupon found by calculatePrice, used by mHandler to subtract or add it
	 * back.
	 */
	private Float maxCouponPrice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_confirm_order);
		// Both requests are queued before initView, but their callbacks run only after onCreate
		// returns, so the view fields and totalprice are set by then.
		getDefaultAdd();
		getMaxCoupon();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no stored addresses, the remembered addid is dropped so the pay button asks for an
		// address again instead of submitting an old one.
		if(Constants.data==null||Constants.data.size()==0) {
			Log.i("进来之后addid", "看看"+addid);
			addid = null;
		}	
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		topView = (CommonTopView) findViewById(R.id.topview_confirm_order);
		topView.setAppTitle("确认订单");
		topView.setLeftImage(R.drawable.back_arr);
		goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		dnwProgressBar = (DnwProgressBar) findViewById(R.id.confirm_order_prograssbar);
		dnwProgressBar.bringToFront();
		toPayBtn = (Button) findViewById(R.id.confirm_order_topay_btn);
		couponTv = (TextView) findViewById(R.id.confirm_order_coupon_tv);
		goodsNumTv = (TextView) findViewById(R.id.confirm_order_goodsnum_tv);
		TextView modifyTimeTxt = (TextView) findViewById(R.id.confirm_order_modify_time);
		timeGroup = (RadioGroup) findViewById(R.id.confirm_order_modify_time_group);
		timeXuxian = findViewById(R.id.confirm_order_modify_time_xuxian);
		timeTxt = (TextView) findViewById(R.id.confirm_order_time);
		modifyTimeTxt.setOnClickListener(this);
		TextView modifyInvoiceTxt = (TextView) findViewById(R.id.confirm_order_modify_invoice);
		invoiceGroup = (RadioGroup) findViewById(R.id.confirm_order_modify_invoice_group);
		invoiceXuxian = findViewById(R.id.confirm_order_modify_invoice_xuxian);
		invoiceTxt = (TextView) findViewById(R.id.confirm_order_invoice);
		arrImg = (ImageView) findViewById(R.id.confirm_order_goodslist_arr);
		addnull = (RelativeLayout) findViewById(R.id.confirm_order_addnull_relative);
		addnull.setOnClickListener(this);
		addDetail = (LinearLayout) findViewById(R.id.confirm_order_add_linear);
		addDetail.setOnClickListener(this);
		RelativeLayout goodslistLayout = (RelativeLayout) findViewById(R.id.confirm_order_goodslist_relative);
		couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
		goodslistLayout.setOnClickListener(this);
		orderLv = (MyListView) findViewById(R.id.confirm_order_listview);
		totalPriceTv = (TextView) findViewById(R.id.confirm_order_text_total_price);
		// Intent extras: each list is read by index, and pricelist and numlist must hold parseable
		// numbers for the total below.
		goodsid = getIntent().getStringArrayListExtra("goodsid");
		ArrayList<String> imglist = getIntent().getStringArrayListExtra(
				"imgurl");

		ArrayList<String> namelist = getIntent().getStringArrayListExtra(
				"goodsName");
		variationidList = getIntent()
				.getStringArrayListExtra("variationid");
		pricelist = getIntent().getStringArrayListExtra("price");
		numlist = getIntent().getStringArrayListExtra("num");
		ArrayList<String> property = getIntent().getStringArrayListExtra(
				"property");
		ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(this, imglist,
				namelist, pricelist, numlist, property);
		orderLv.setAdapter(adapter);
		goodsNumTv.setText(String.format(getResources().getString(
				R.string.order_detail_goodnum_tv_string), namelist.size() + ""));
		// BigDecimal keeps the sum exact before a single float conversion. Example: prices
		// "99.5","450" with nums "2","2" give 199 + 900 = 1099, shown as "￥1099.0".
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < pricelist.size(); i++) {
			BigDecimal price = new BigDecimal(pricelist.get(i));
			int num = Integer.parseInt(numlist.get(i));
			sum = sum.add(price.multiply(new BigDecimal(num)));
		}
		totalprice = sum.floatValue();
		totalPriceTv.setText("￥" + totalprice);
		modifyInvoiceTxt.setOnClickListener(this);
		timeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Copies the label of the checked delivery-time option into timeTxt, which
						// buyGoods later sends as "messages".
						RadioButton btn;
						switch (checkedId) {
						case R.id.confirm_order_modify_time_rb1:
							btn = (RadioButton) findViewById(R.id.confirm_order_modify_time_rb1);
							timeTxt.setText(btn.getText().toString());
							break;
						case R.id.confirm_order_modify_time_rb2:
							btn = (RadioButton) findViewById(R.id.confirm_order_modify_time_rb2);
							timeTxt.setText(btn.getText().toString());
							break;
						case R.id.confirm_order_modify_time_rb3:
							btn = (RadioButton) findViewById(R.id.confirm_order_modify_time_rb3);
							timeTxt.setText(btn.getText().toString());
							break;
						}
					}
				});
		invoiceGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only the third invoice option updates invoiceTxt; checking the other ids
						// leaves the text unchanged.
						RadioButton btn = null;
						switch (checkedId) {
						case R.id.confirm_order_modify_invoice_rb3:
							btn = (RadioButton) findViewById(R.id.confirm_order_modify_invoice_rb3);
							invoiceTxt.setText(btn.getText().toString());
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_NULL_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				// An empty address store switches back to the "no address" panel, whatever the
				// result data holds.
				if (Constants.data==null||Constants.data.size()==0) {
					addnull.setVisibility(View.VISIBLE);
					addDetail.setVisibility(View.GONE);
					return;
				}
				// For request 20 the details are filled only while the empty panel is still
				// visible.
				if (data != null && addnull.getVisibility() == View.VISIBLE) {
					addnull.setVisibility(View.GONE);
					addDetail.setVisibility(View.VISIBLE);
					Bundle mBundle = data.getExtras().getBundle("bundle");
					TextView namephone = (TextView) findViewById(R.id.confirm_order_add_name_phone);
					TextView addDetail = (TextView) findViewById(R.id.confirm_order_add_detail);
					namephone.setText(mBundle.getString("recipient") + "    "
							+ mBundle.getString("phone"));
					addDetail.setText(mBundle.getString("province") + "    "
							+ mBundle.getString("addDetail"));
					orderInfo = mBundle.getString("recipient") + "/"
							+ mBundle.getString("phone") + "/"
							+ mBundle.getString("province")
							+ mBundle.getString("addDetail");
					// Parsing through Double accepts both "12" and "12.0"; intValue then gives
					// "12".
					Double d = Double.valueOf(mBundle.getString("addid"));
					addid = d.intValue() + "";
				}
			}
			break;
		case ADD_CHANGE_REQUESTCODE:
			if (resultCode == RESULT_OK) {
				if (Constants.data==null||Constants.data.size()==0) {
					addnull.setVisibility(View.VISIBLE);
					addDetail.setVisibility(View.GONE);
					return;
				}
				// Unlike request 20, a change always overwrites the shown address, orderInfo and
				// addid.
				if (data != null) {
					Bundle mBundle = data.getExtras().getBundle("bundle");
					TextView namephone = (TextView) findViewById(R.id.confirm_order_add_name_phone);
					TextView addDetail = (TextView) findViewById(R.id.confirm_order_add_detail);
					namephone.setText(mBundle.getString("recipient") + "    "
							+ mBundle.getString("phone"));
					addDetail.setText(mBundle.getString("province") + "    "
							+ mBundle.getString("addDetail"));
					orderInfo = mBundle.getString("recipient") + "/"
							+ mBundle.getString("phone") + "/"
							+ mBundle.getString("province")
							+ mBundle.getString("addDetail");
					Double d = Double.valueOf(mBundle.getString("addid"));
					addid = d.intValue() + "";
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.confirm_order_addnull_relative:
			intent = new Intent(ConfirmOrderActivity.this,
					ManageAddActivity.class);
			intent.putExtra("action", ACTION);
			ConfirmOrderActivity.this.startActivityForResult(intent,
					ADD_NULL_REQUESTCODE);
			break;
		case R.id.confirm_order_add_linear:
			Intent manageAdd = new Intent(ConfirmOrderActivity.this,
					ManageAddActivity.class);
			manageAdd.putExtra("action", ACTION);
			ConfirmOrderActivity.this.startActivityForResult(manageAdd,
					ADD_CHANGE_REQUESTCODE);
			break;
		case R.id.confirm_order_modify_time:
			// Each toggle flips between VISIBLE and GONE; any other visibility state is left as it
			// is.
			if (timeGroup.getVisibility() == View.VISIBLE) {
				timeGroup.setVisibility(View.GONE);
				timeXuxian.setVisibility(View.GONE);
			} else if (timeGroup.getVisibility() == View.GONE) {
				timeGroup.setVisibility(View.VISIBLE);
				timeXuxian.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.confirm_order_modify_invoice:
			if (invoiceGroup.getVisibility() == View.VISIBLE) {
				invoiceGroup.setVisibility(View.GONE);
				invoiceXuxian.setVisibility(View.GONE);
			} else if (invoiceGroup.getVisibility() == View.GONE) {
				invoiceGroup.setVisibility(View.VISIBLE);
				invoiceXuxian.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.confirm_order_goodslist_relative:
			if (orderLv.getVisibility() == View.VISIBLE) {
				// The arrow icon follows the list: a "next" arrow while collapsed, a down arrow
				// while expanded.
				arrImg.setImageResource(R.drawable.guide_detail_next);
				orderLv.setVisibility(View.GONE);
			} else if (orderLv.getVisibility() == View.GONE) {
				orderLv.setVisibility(View.VISIBLE);
				arrImg.setImageResource(R.drawable.arr_down);
			}
			break;
		case R.id.goback:
			finish();
			break;
		}
	}

	private void buyGoods() {
		String url;
		// Constants.Debug picks the endpoint; both branches POST the same form fields.
		if(Constants.Debug){
			url = "http://api.example/appservers/";
		}else {
			url = "http://api.example/appservers/getGoodsDetail/?json";
		}
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The progress dialog opened by the pay button is dismissed before the
						// response is parsed, whether or not the order succeeds.
						if (dnwDialog != null && dnwDialog.isShowing()) {
							dnwDialog.dismiss();
						}
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> res = null;
						// Malformed JSON leaves res null, which falls through to the failure
						// toast.
						try {
							res = gson.fromJson(response, mapType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only a response with "orderNum" opens payment, passing the current
						// (possibly discounted) totalprice, the order number and the address plus
						// delivery time.
						if (res != null && res.get("orderNum") != null) {
							Intent topay = new Intent(
									ConfirmOrderActivity.this,
									PayOrderActivity.class);
							topay.putExtra("totalprice", totalprice+"");
							topay.putExtra("orderid", res.get("orderNum")
									.toString());
							topay.putExtra("adddetal", orderInfo+"/"+timeTxt.getText().toString());
							ConfirmOrderActivity.this.startActivity(topay);
						} else {
							DnwToast toast = new DnwToast(
									ConfirmOrderActivity.this);
							toast.createToasts("订单创建失败，请重新尝试",
									getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Joins the parallel lists into comma-separated strings. Example: goodsid [7,9],
				// num [2,1], variation ["", "3"] give "7,9", "2,1" and "0,3".
				Map<String, String> map = new HashMap<String, String>();
				// 商品id
				StringBuilder goodsidString = new StringBuilder();
				// 数量
				StringBuilder goodsNumString = new StringBuilder();
				// 规格
				StringBuilder variationidString = new StringBuilder();
				for (int i = 0; i < goodsid.size(); i++) {
					goodsidString.append(goodsid.get(i));
					goodsNumString.append(numlist.get(i));
					// A null or empty variation id is sent as "0" so every position keeps a value
					// and the three strings stay aligned.
					if(variationidList.get(i)!=null&&!variationidList.get(i).equals("")) {
						variationidString.append(variationidList.get(i));
					}else {
						variationidString.append("0");
					}
					// A comma goes after every item except the last, so no trailing separator is
					// sent.
					if (i + 1 != goodsid.size()) {
						goodsidString.append(",");
						goodsNumString.append(",");
						variationidString.append(",");
					}
				}
				Log.i("variationid", variationidString.toString());
				Log.i("goodsId", goodsidString.toString());
				Log.i("num", goodsNumString.toString());
				map.put("variationid", variationidString.toString());
				map.put("goodsId", goodsidString.toString());
				map.put("num", goodsNumString.toString());
				map.put("userid", Constants.USERID);
				map.put("addid", addid);
				System.out.println("地址id"+addid);
				// The coupon is sent only if one was found and it is currently switched on.
				if (couponString != null && !couponString.equals("")&&useCouponStatus) {
					map.put("coupons", couponString);
				}
				map.put("messages", timeTxt.getText().toString());
				map.put("action", "buyGoods");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "buyGoods");
	}
	private void getDefaultAdd() {
		String url = "http://api.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<Map<String, Object>>() {
						}.getType();
						try {
							// Gson maps the JSON object to nested maps, with numbers as Double, so
							// addid is parsed back through Double below.
							Map<String, Object> res = gson.fromJson(response, mapType);
							Map<String, Object> defaultAddress = (Map<String, Object>) res
									.get("defaultAddress");
							if (defaultAddress != null && !defaultAddress.isEmpty()) {
								// The address panel is filled only if it is still hidden, so an
								// address already picked on screen is not overwritten; addid is
								// still set from the default.
								if (addDetail.getVisibility() == View.GONE) {
									addnull.setVisibility(View.GONE);
									addDetail.setVisibility(View.VISIBLE);
									TextView namephone = (TextView) findViewById(R.id.confirm_order_add_name_phone);
									TextView addDetail = (TextView) findViewById(R.id.confirm_order_add_detail);
									namephone.setText(defaultAddress.get("addsname")
											+ "    " + defaultAddress.get("phone"));
									addDetail.setText(defaultAddress.get("procityarea")
											+ "    " + defaultAddress.get("adddetail"));
									orderInfo = defaultAddress.get("addsname") + "/"
											+ defaultAddress.get("phone") + "/"
											+ defaultAddress.get("procityarea") + defaultAddress.get("adddetail");
								}
								Double d = Double.valueOf(defaultAddress.get("addid")
										.toString());
								addid = d.intValue() + "";
							} else if ((res == null || res.isEmpty())) {
								addnull.setVisibility(View.VISIBLE);
								addDetail.setVisibility(View.GONE);
							} else if (res != null && !res.isEmpty()) {
								addnull.setVisibility(View.VISIBLE);
								addDetail.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				Log.i("userid--->", Constants.USERID);
				map.put("userid", Constants.USERID);
				map.put("action", "getDefaultAdd");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "getDefaultAdd");
	}
	private void getMaxCoupon() {
		String url = "http://api.example/appservers/";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type mapType = new TypeToken<List<Map<String, Object>>>() {
						}.getType();
						try {
							List<Map<String, Object>> res = gson.fromJson(response, mapType);
							// Coupon tier from the whole-yuan total: 1200 or more → 100, 800–1199
							// → 50, 200–1199 below 800 → 10, under 200 → no coupon. Example:
							// 1099.0 → 1099 → tier 50.
							int price=totalprice.intValue();
							System.out.println("整形的钱"+price);
							String code = "", codeID = "";
							Float fCoupPrice = null;
							if (price > 1200||price == 1200) {
								int couponPrice = 100;
								calculatePrice(res, false,
										couponPrice, code, codeID,
										fCoupPrice);
							} else if (price > 800||(price == 800&&price < 1200)) {
								int couponPrice = 50;
								calculatePrice(res, false,
										couponPrice, code, codeID,
										fCoupPrice);
							} else if (price > 200||(price == 200&&price < 800)) {
								int couponPrice = 10;
								calculatePrice(res, false,
										couponPrice, code, codeID,
										fCoupPrice);
							}
						} catch (Exception e) {
							couponTv.setText("无可用现金劵");
							e.printStackTrace();
						}
						// couponString is non-null only when calculatePrice matched a coupon; only
						// then can the coupon row be tapped to toggle it.
						if (couponString != null) {
							couponLayout
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											System.out.println("点击事件");
											// 点击现金劵：切换是否使用
											if (useCouponStatus) {
												mHandler.sendEmptyMessage(2);
											} else {
												mHandler.sendEmptyMessage(1);
											}
										}
									});
						} else {
							couponTv.setText("无可用现金劵");
						}
						// Whatever the coupon outcome, finishing this response hides the progress
						// bar and enables the pay button, so ordering waits for the coupon step.
						dnwProgressBar.setVisibility(View.GONE);
						toPayBtn.setBackgroundResource(R.drawable.btn_red_bg);
						toPayBtn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Submission needs an address id from the default-address response
								// or from ManageAddActivity.
								if(addid ==null || addid.equals("")){
									DnwToast toast = new DnwToast(
											ConfirmOrderActivity.this);
									toast.createToasts("请选择收货地址",
											getLayoutInflater());
								}else{
									dnwDialog = DnwDialog
											.ProgressDialog(ConfirmOrderActivity.this);
									dnwDialog.show();
									buyGoods();
								}
							}
						});
					}
					// Scans the coupon list for the first entry whose price equals the tier value.
					// On a match it records couponString, shows the matching label and subtracts
					// the value from totalprice. Example: total 1099.0 with a 50 entry gives
					// "code-50-codeID" and 1049.0. status, code, codeID and fCoupPrice are local
					// copies; the results leave only through the fields.
					private void calculatePrice(
							List<Map<String, Object>> res, boolean status, int couponPrice,
							String code, String codeID,
							Float fCoupPrice) {
						for (int i = 0; i < res.size(); i++) {
							System.out.println("couponPrice====>"+couponPrice);
							System.out.println("比较的price"+res.get(i).get("price").toString());
							if (couponPrice == Integer.parseInt(res.get(i)
									.get("price").toString())) {
								code = res.get(i).get("code").toString();
								codeID = res.get(i).get("codeID").toString();
								couponString = code + "-" + couponPrice + "-"
										+ codeID;
								if (couponPrice == 10) {
									couponTv.setText("全场满200元减10块");
								} else if (couponPrice == 50) {
									couponTv.setText("全场满800元减50块");
								} else if (couponPrice == 100) {
									couponTv.setText("全场满1200元减100块");
								}
								fCoupPrice = Float.valueOf(couponPrice);
								totalprice = totalprice - fCoupPrice;
								totalPriceTv.setText("￥"
										+ String.valueOf(totalprice));
								status = true;
								useCouponStatus = status;
								break;
							}
						}
						// Stays null when no entry matched.
						maxCouponPrice = fCoupPrice;
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				Log.i("userid--->", Constants.USERID);
				map.put("userid", Constants.USERID);
				map.put("action", "getMaxCoupon");
				return map;
			}

			// After the normal error listener runs, an empty list "[]" is fed to onResponse, so no
			// coupon is found but the pay button is still enabled.
			@Override
			public void deliverError(VolleyError error) {
				super.deliverError(error);
				// 获取失败时按无可用现金劵处理，仍可下单
				deliverResponse("[]");
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "getMaxCoupon");
	}
	/**
	 * Shared failure handler: shows Volley's error text and closes the order progress dialog if it
	 * is open.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(ConfirmOrderActivity.this, VolleyErrorHelper.getMessage(error, ConfirmOrderActivity.this), Toast.LENGTH_LONG).show();
			if (dnwDialog != null && dnwDialog.isShowing()) {
				dnwDialog.dismiss();
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Re-applying reuses the face value from calculatePrice, so this path runs only
				// after a coupon was matched.
				if (maxCouponPrice.intValue() == 10) {
					couponTv.setText("全场满200元减10块");
				} else if (maxCouponPrice.intValue() == 50) {
					couponTv.setText("全场满800元减50块");
				} else if (maxCouponPrice.intValue() == 100) {
					couponTv.setText("全场满1200元减100块");
				}
				totalprice = totalprice - maxCouponPrice;
				totalPriceTv.setText("￥"
						+ String.valueOf(totalprice));
				useCouponStatus = true;
				break;
			case 2:
				// Adding the value back makes totalprice match the pre-coupon sum again, apart
				// from float rounding.
				totalprice = totalprice + maxCouponPrice;
				totalPriceTv.setText("￥"
						+ String.valueOf(totalprice));
				useCouponStatus = false;
				couponTv.setText("不使用现金劵");
				break;
			}
		}
	};
}
