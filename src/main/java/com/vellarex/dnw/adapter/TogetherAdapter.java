package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 导购列表（一起玩）的网格适配器，每项显示图片、名称和价格
 */
public class TogetherAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;

	public TogetherAdapter(Context context, List<Map<String, Object>> list) {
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
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_guide_gridview, null);
			holder.mainImg = (ImageView) convertView.findViewById(R.id.guide_item_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.guide_item_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.guide_item_price_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("imgurl"), holder.mainImg,
				Constants.options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// 两列，宽高比3:4
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
						params.width = (int) (MyApplication.mWidth - 15
								* MyApplication.mDensity) / 2;
						params.height = params.width * 4 / 3;
						view.setLayoutParams(params);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		holder.nameText.setText((String) data.get(position).get("goodsname"));
		String str = (String) data.get(position).get("price");
		if (str != null && !str.equals("")) {
			holder.priceText.setText(String.format(mActivity.getResources()
					.getString(R.string.price_string), str));
		} else {
			holder.priceText.setText("未知");
		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView mainImg;
		private TextView nameText;// 名称
		private TextView priceText;// 价格
	}

}
