/*
 * Shows a list of orders, each row with a status, a total price, an embedded goods list and one
 * action button. getView fills the row and hands the status to initBtn, which sets the button's
 * text and visibility; the button's click handler then acts on that text. Confirming receipt posts
 * a SetOrderState request through the app's Volley queue, and on success the row's status is
 * rewritten locally and the list redrawn, so initBtn picks the received-state layout. Network
 * failures are reported by StrErrListener.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.PayOrderActivity;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;

	public MyOrderAdapter(Context context, List<Map<String, Object>> list) {
		mActivity = (Activity) context;
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_myorder_listview, null);

			holder.statusTxt = (TextView) convertView
					.findViewById(R.id.item_myorder_status);
			holder.limitTime = (TextView) convertView
					.findViewById(R.id.item_myorder_limit_time);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.item_myorder_total_price);
			holder.Btn = (Button) convertView.findViewById(R.id.item_myorder_tbn);
			holder.myListView = (MyListView) convertView
					.findViewById(R.id.item_myorder_goodslist);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// orderstate must be present, since toString on a missing value throws
		// NullPointerException; the same string drives initBtn below.
		holder.statusTxt.setText(data.get(position).get("orderstate").toString());
		// The formatted string goes through Html.fromHtml, so the order_list_totalprice resource
		// can carry markup.
		holder.totalPrice.setText(Html.fromHtml(String.format(mActivity
				.getResources().getString(R.string.order_list_totalprice),
				(String) data.get(position).get("ordertotalprice"))));
		try {
			// The unchecked cast sits inside try, so a goodslist of the wrong type is printed and
			// skipped instead of stopping the row from drawing.
			List<Map<String, Object>> listMap = (List<Map<String, Object>>) data
					.get(position).get("goodslist");
			if (listMap != null && listMap.size() != 0) {
				// Each bind builds a new MyOrderGoodsAdapter over the row's own goods list; an
				// empty or missing list clears the nested adapter, so a recycled row doesn't show
				// the previous order's goods.
				MyOrderGoodsAdapter adapter = new MyOrderGoodsAdapter(
						mActivity, listMap);
				holder.myListView.setAdapter(adapter);
			} else {
				holder.myListView.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		initBtn(holder.Btn, holder.limitTime, data.get(position).get("orderstate")
				.toString(), position);

		return convertView;
	}

	private void initBtn(Button Btn, TextView limitText, String status,
			final int p) {
		// Every branch sets the visibility of both views, because rows are recycled and would
		// otherwise keep the previous order's state; an unknown status hides both.
		if (status.equals("待付款")) {
			Btn.setText("去付款");
			limitText.setVisibility(View.GONE);
			Btn.setVisibility(View.VISIBLE);
		} else if (status.equals("已取消")) {
			Btn.setVisibility(View.GONE);
			limitText.setVisibility(View.GONE);
		} else if (status.equals("已付款")) {
			limitText.setText("申请退款");
			limitText.setVisibility(View.GONE);
			Btn.setVisibility(View.GONE);
		} else if (status.equals("待发货")) {
			Btn.setVisibility(View.VISIBLE);
			limitText.setVisibility(View.GONE);
			limitText.setText("申请退换");
			Btn.setText("确认收货");
		} else if (status.equals("已发货")) {
			limitText.setText("申请退换");
			Btn.setText("确认收货");
			limitText.setVisibility(View.GONE);
			Btn.setVisibility(View.VISIBLE);
		} else if (status.equals("已收货")) {
			limitText.setText("申请退换");
			Btn.setText("去评价");
			limitText.setVisibility(View.VISIBLE);
			Btn.setVisibility(View.GONE);
		} else if (status.equals("未评价")) {
			limitText.setText("申请退换");
			Btn.setText("去评价");
			limitText.setVisibility(View.VISIBLE);
			Btn.setVisibility(View.GONE);
		} else if (status.equals("已评价")) {
			limitText.setVisibility(View.GONE);
			Btn.setText("追加评价");
			Btn.setVisibility(View.GONE);
		} else {
			limitText.setVisibility(View.GONE);
			Btn.setVisibility(View.GONE);
		}
		// The handler reads the button's text at click time, not the status, so the text set above
		// decides the action; a text with no branch does nothing.
		Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((Button) v).getText().toString().equals("去付款")) {
					// Opens PayOrderActivity with the order id, the order total and "pay" under
					// the key "from".
					Intent i = new Intent(mActivity, PayOrderActivity.class);
					i.putExtra("orderid", data.get(p).get("orderid").toString());
					i.putExtra("from", "pay");
					i.putExtra("totalprice",
							data.get(p).get("ordertotalprice").toString());
					mActivity.startActivity(i);
				} else if (((Button) v).getText().toString().equals("确认收货")) {
					new AlertDialog.Builder(mActivity)
							.setTitle("提示")
							.setMessage("确定收货吗？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Passes the fixed state code "05" together with the
											// row index, which SetOrderState uses to update this
											// row once the server accepts.
											SetOrderState(data.get(p)
													.get("orderid").toString(),
													"05", p);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else if (((Button) v).getText().toString().equals("去评价")) {

				} else if (((Button) v).getText().toString().equals("追加评价")) {
					Toast.makeText(mActivity, "追加", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 设置订单状态
	 */
	private void SetOrderState(final String orderId, final String orderstate,
			final int p) {
		String url = "http://shop.example/appservers/";
		// Sends a form POST whose fields come from getParams: orderid, orderstate and
		// action=SetOrderState. The request is tagged "SetOrderState" in the shared queue, so it
		// can be cancelled by that tag.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> map = null;
						try {
							// Gson parses the body into a generic map; a body that isn't a JSON
							// object leaves map null and falls through to the failure toast.
							map = gson.fromJson(response, type);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// result may arrive as a JSON boolean or as the string "true", and both
						// print as "true"; any other value, or a missing field, shows the retry
						// toast.
						if (map != null && map.get("result") != null
								&& map.get("result").toString().equals("true")) {
							// The row's status becomes "已收货" without a reload, whatever orderstate
							// was sent; notifyDataSetChanged reruns getView, so initBtn then shows
							// the refund text and hides the button.
							data.get(p).remove("orderstate");
							data.get(p).put("orderstate", "已收货");
							MyOrderAdapter.this.notifyDataSetChanged();
						} else {
							// 提醒错误信息
							DnwToast toast = new DnwToast(mActivity);
							toast.createToasts("亲，请求失败，请重试",
									mActivity.getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderid", orderId);
				params.put("orderstate", orderstate);
				params.put("action", "SetOrderState");
				return params;
			}
		};
		MyApplication.getInstance()
				.addToRequestQueue(stringRequest, "SetOrderState");
	}

	// 错误提示输出
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// VolleyErrorHelper turns the Volley error into a message shown as a long toast; the
			// row is left unchanged.
			Toast.makeText(mActivity,
					VolleyErrorHelper.getMessage(error, mActivity),
					Toast.LENGTH_LONG).show();
		}
	}

	private static class ViewHolder {
		private TextView statusTxt;
		private TextView limitTime;
		private TextView totalPrice;
		private Button Btn;
		private MyListView myListView;
	}

}
