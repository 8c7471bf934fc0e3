/*
 * Lists the items of an order being confirmed, taken from five parallel string lists: image URL,
 * name, unit price, quantity and property. Each row shows the unit price with its quantity and the
 * line total, and getTotalPrice sums the whole order. Rows are display only, since no row is
 * enabled.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;

import java.util.ArrayList;

public class ConfirmOrderAdapter extends BaseAdapter {
	private Activity mActivity;
	private Float totalprice = 0.0f;
	private ArrayList<String> imglist = new ArrayList<String>();
	private ArrayList<String> namelist = new ArrayList<String>();
	private ArrayList<String> pricelist = new ArrayList<String>();
	private ArrayList<String> numlist = new ArrayList<String>();
	private ArrayList<String> property = new ArrayList<String>();
	
	/**
	 * The lists are kept by reference and indexed together. getCount uses imglist's size, so each
	 * of the other lists needs at least that many entries.
	 */
	public ConfirmOrderAdapter(Context context, ArrayList<String> imglist, ArrayList<String> namelist,ArrayList<String> pricelist,ArrayList<String> numlist, ArrayList<String> property) {
		mActivity = (Activity) context;
		this.imglist = imglist;
		this.namelist = namelist;
		this.pricelist = pricelist;
		this.numlist = numlist;
		this.property = property;
		
	}
	
	
	@Override
	public int getCount() {
		return this.imglist.size();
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
		return false;
	}

	/**
	 * Returning false here and in areAllItemsEnabled makes the list ignore taps on every row.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_confirm_order_listview, null);
			viewHolder.mainImg = (ImageView) convertView.findViewById(R.id.item_confirm_order_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_confirm_order_name);
			viewHolder.property = (TextView) convertView.findViewById(R.id.item_confirm_order_property);
			viewHolder.price = (TextView) convertView.findViewById(R.id.item_confirm_order_price_num);
			viewHolder.totalprice = (TextView) convertView.findViewById(R.id.item_confirm_order_total);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(imglist.get(position), viewHolder.mainImg,Constants.options);
		viewHolder.nameText.setText(namelist.get(position));
		viewHolder.price.setText(String.format(mActivity.getResources().getString(R.string.confirm_order_item_price_num), pricelist.get(position),numlist.get(position)));
		// The line total is unit price times quantity in float arithmetic, so "12.5" and "3" give
		// 37.5. A price or quantity that doesn't parse throws.
		Float price = Float.parseFloat(pricelist.get(position));
		int num = Integer.parseInt(numlist.get(position));
		String total = String.valueOf(price*num);
		viewHolder.totalprice.setText(String.format(mActivity.getResources().getString(R.string.confirm_order_item_totalprice),total));
		// The property line is shown only when it is non-null and non-empty. It is hidden
		// otherwise because a recycled view keeps its old visibility.
		if ( !(property.get(position) == null) && !property.get(position).equals("")) {
			System.out.println(property.get(position));
			viewHolder.property.setVisibility(View.VISIBLE);
			viewHolder.property.setText(property.get(position));
		} else {
			viewHolder.property.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public String getTotalPrice(){
		// The total is reset before summing so repeated calls don't accumulate. Example: prices 10
		// and 5.5 with quantities 2 and 1 give "25.5", in the float's default string form.
		totalprice = 0.0f;
		for(int i=0; i<pricelist.size(); i++){
			totalprice += Float.parseFloat(pricelist.get(i)) * Integer.parseInt(numlist.get(i));
		}
		return totalprice+"";
	}
	
	private static class ViewHolder{
		private ImageView mainImg;
		private TextView nameText;
		private TextView property;
		private TextView price;
		private TextView totalprice;
	}
}
