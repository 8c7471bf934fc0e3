/*
 * Lists the goods inside one order, each with an image, a name, a spec text and a price line;
 * MyOrderAdapter creates one of these for each order row. Tapping a goods image opens
 * MallDetailActivity for that item's goodsid. Views are recycled through a ViewHolder kept in the
 * view tag.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyOrderGoodsAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	
	public MyOrderGoodsAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_myorder_goods_listview, null);
			
			holder.mainImg = (ImageView)convertView.findViewById(R.id.item_myorder_goods_img);
			holder.nameText = (TextView)convertView.findViewById(R.id.item_myorder_goods_name);
			holder.property = (TextView)convertView.findViewById(R.id.item_myorder_goods_property);
			holder.price = (TextView)convertView.findViewById(R.id.item_myorder_goods_price_num);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("imgurl"), holder.mainImg, Constants.options);
		// The final copy lets the click listener find this row's map; the listener is reset on
		// every bind, so a recycled view opens the goods it now shows.
		final int p = position;
		holder.mainImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, MallDetailActivity.class);
				// goodsid must be a String or null, or the cast throws ClassCastException.
				i.putExtra("goodsid", (String)data.get(p).get("goodsid"));
				mActivity.startActivity(i);
			}
		});
		holder.nameText.setText((String) data.get(position).get("goodsname"));
		// property must be non-null, since toString is called on it.
		holder.property.setText(data.get(position).get("property").toString());
		// One format string takes two arguments, price first and then num, both stored as Strings.
		holder.price.setText(String.format(mActivity.getResources().getString(R.string.confirm_order_item_price_num), (String)data.get(position).get("price"), (String)data.get(position).get("num")));
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView mainImg;
		private TextView nameText;//名称
		private TextView property;//规格
		private TextView price;//单价
	}

	

}
