/*
 * Binds comment rows to the shopping-cart item layout, showing an image, a name, a formatted count
 * and a formatted price. Rows are recycled through a ViewHolder kept in the view tag, and the
 * caller's list is kept by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * My-comments list adapter, drawn in the shopping-cart row layout. Rows need "imgurl", "name",
 * "num" and "price", each stored as a String.
 */
public class MyCommAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;

	/**
	 * The context must be an Activity; getView uses it for inflation, string resources and toasts.
	 */
	public MyCommAdapter(Context context, List<Map<String, Object>> list) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the root's layout params from the XML are not
			// applied; the list supplies its own.
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_shoppingcart_listview, null);

			holder.mainImg = (ImageView) convertView.findViewById(R.id.cart_item_img);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.cart_item_name);
			holder.number = (TextView) convertView
					.findViewById(R.id.cart_item_property);
			holder.price = (TextView) convertView
					.findViewById(R.id.cart_item_price_num);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.cart_item_delete_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no listener the loader just shows the image using the shared Constants.options.
		ImageLoader.getInstance().displayImage(
				(String) data.get(position).get("imgurl"), holder.mainImg,
				Constants.options);
		holder.nameText.setText((String) data.get(position).get("name"));
		// The shopping_cart_item_num and shopping_cart_item_price resource strings each take the
		// row's String value as their one argument.
		holder.number.setText(String.format(mActivity.getResources().getString(
				R.string.shopping_cart_item_num), (String) data.get(position)
				.get("num")));
		holder.price.setText(String.format(mActivity.getResources().getString(
				R.string.shopping_cart_item_price), (String) data.get(position)
				.get("price")));
		// The delete icon only shows a short "删除" toast; the row stays in the list.
		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, "删除", Toast.LENGTH_SHORT).show();
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText;// 名称
		private TextView number;// 数量
		private TextView price;// 单价
		private ImageView deleteImg;// 删除
	}

}
