/*
 * Lists coupons from string-keyed maps, showing the face value, a usage rule chosen by that value
 * and the expiry date. Whether rows react to taps is fixed by the isClickable flag given at
 * construction.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellarex.dnw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CouponAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	private Boolean isClickable = false;
	
	public CouponAdapter(Context context, List<Map<String, Object>> list, Boolean isClickable) {
		mActivity = (Activity) context;
		data = list;
		this.isClickable = isClickable;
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
	public boolean areAllItemsEnabled() {
		return isClickable;
	}

	/**
	 * The same flag enables or disables every row at once, so the list is either view-only or
	 * fully selectable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return isClickable;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_coupon_listview, null);
			viewHolder.priceTv= (TextView) convertView.findViewById(R.id.coupon_price_tv);
			viewHolder.rule_Tv= (TextView) convertView.findViewById(R.id.coupon_rule_tv);
			viewHolder.dateTv= (TextView) convertView.findViewById(R.id.coupon_date_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.priceTv.setText("￥" + (String)data.get(position).get("price"));
		// price must be an integer string or parseInt throws. Face values 10, 50 and 100 each get
		// a fixed rule text, and any other value, such as 20, clears the rule so a recycled row
		// shows none.
		int price = Integer.parseInt((String)data.get(position).get("price"));
		switch (price) {
		case 10:
			viewHolder.rule_Tv.setText("消费满200可用");
			break;
		case 50:
			viewHolder.rule_Tv.setText("消费满800可用");
			break;
		case 100:
			viewHolder.rule_Tv.setText("消费满1200可用");
			break;
		default:
			viewHolder.rule_Tv.setText("");
			break;
		}
		// end_time is shown exactly as received, followed by a fixed suffix.
		viewHolder.dateTv.setText((String)data.get(position).get("end_time") + "过期");
		
		return convertView;
	}

	private class ViewHolder{
		private TextView priceTv,rule_Tv,dateTv;
	}
}
