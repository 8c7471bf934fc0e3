/*
 * Fetches the current user's coupons of one type and lists them, or shows a no-coupons text.
 * onCreateView inflates the views named by layoutIds and calls getCoupon, so every new view sends
 * a fresh POST. The response handler then fills the list or shows the empty text, and errors
 * appear as a toast. Subclasses change couponType and layoutIds in their constructor to reuse this
 * flow.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.vellarex.dnw.adapter.CouponAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可使用的现金劵
 */
public class CouponUseFragment extends Fragment {

	/* 现金劵类型，以及所用的布局、列表和提示的id */
	protected String couponType = "use";
	/**
	 * Order matters: layout resource, then list view id, then empty-text id. onCreateView reads
	 * them by index.
	 */
	protected int[] layoutIds = { R.layout.fragment_coupon_use, R.id.coupon_use_listview,
			R.id.coupon_use_null_tv };
	private ListView couponLv;
	private TextView nullTv;
	private CouponAdapter mAdapter;
	/**
	 * Null until a response holds couponlist. A parse failure keeps the previous value.
	 */
	private List<Map<String, Object>> data = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(layoutIds[0], container, false);
		couponLv = (ListView) rootView.findViewById(layoutIds[1]);
		nullTv = (TextView) rootView.findViewById(layoutIds[2]);
		getCoupon();
		return rootView;
	}

	/**
	 * 获取现金劵列表
	 */
	private void getCoupon() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						try {
							Map<String, Object> map = gson.fromJson(response, type);
							data = (List<Map<String, Object>>) map.get("couponlist");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Both branches set the empty text's visibility explicitly, so its state
						// depends only on this response and not on the layout default.
						if (data == null || data.size() == 0) {
							nullTv.setVisibility(View.VISIBLE);
						} else {
							nullTv.setVisibility(View.GONE);
							mAdapter = new CouponAdapter(getActivity(), data, false);
							couponLv.setAdapter(mAdapter);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// The user id comes from the shared Constants.USERID value at the time Volley
				// builds the request body.
				map.put("userid", Constants.USERID);
				// Defaults to use; CouponOverdueFt sets overdue.
				map.put("type", couponType);
				map.put("action", "getCoupon");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "getCoupon");
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(),
					VolleyErrorHelper.getMessage(error, getActivity()),
					Toast.LENGTH_LONG).show();
		}
	}
}
