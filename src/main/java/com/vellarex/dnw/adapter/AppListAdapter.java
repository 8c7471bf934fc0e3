/*
 * Feeds a ListView with one row per map in the given list, showing an icon loaded from a URL and
 * two text fields. getView reuses recycled rows through a ViewHolder kept in each row's tag, so
 * findViewById runs only when a row is first inflated.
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
import java.util.List;
import java.util.Map;

/**
 * 应用列表适配器，每行显示应用的图标、名称和简介（"imgurl"、"appname"、"description"）
 */
public class AppListAdapter extends BaseAdapter {
	/**
	 * Replaced by the caller's list in the constructor. The list is kept by reference, so later
	 * edits to it show up after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;

	public AppListAdapter(Context context, List<Map<String, Object>> list) {
		// The context must be an Activity, or this cast throws ClassCastException.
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the root's XML layout params are not applied. The
			// holder is stored as the tag so the row can be reused.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_applist_listview, null);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.applist_item_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.applist_item_name);
			holder.descText = (TextView) convertView.findViewById(R.id.applist_item_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("imgurl"),
				holder.iconImg, Constants.options);
		holder.nameText.setText((String) data.get(position).get("appname"));
		holder.descText.setText((String) data.get(position).get("description"));
		return convertView;
	}

	private static class ViewHolder {
		private ImageView iconImg;// 图标
		private TextView nameText;// 名称
		private TextView descText;// 简介
	}

}
