/*
 * Binds a list of product maps to grid cells, each showing an image loaded through Universal Image
 * Loader, a name, a price and a favourite marker. The constructor keeps the caller's list itself,
 * so getCount and getView read whatever that list holds at draw time, and a caller that changes it
 * must call notifyDataSetChanged. getView reuses cells through a ViewHolder stored as the view
 * tag, and sizes each image as its load starts.
 */
package com.vellarex.dnw.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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

public class GuidePageAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	private Boolean favor = false;
	private int mWidth;
	
	
	/**
	 * context must be an Activity, or the cast throws ClassCastException. favor applies to every
	 * row, not to single items.
	 */
	public GuidePageAdapter(Context context, List<Map<String, Object>> list, Boolean favor) {
		mActivity = (Activity) context;
		data = list;
		this.favor = favor;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index rather than the row map, so callers read the data list by position
		// themselves.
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
		// A null convertView means a new cell is inflated and its child views are looked up once;
		// a reused cell gets the same holder back from its tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_guide_gridview, null);
			
			holder.mainImg = (ImageView)convertView.findViewById(R.id.guide_item_img);
			holder.nameText = (TextView)convertView.findViewById(R.id.guide_item_text);
			holder.colImg = (ImageView)convertView.findViewById(R.id.guide_item_col_img);
			holder.priceText = (TextView)convertView.findViewById(R.id.guide_item_price_text);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("imgurl"), holder.mainImg, 
				Constants.options,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// two columns, 3:4 aspect ratio
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
						// Half of the screen width left after 15 density-scaled pixels are taken
						// off; with a width of 1080 and density 3 this gives (1080 - 45) / 2 =
						// 517, and the height below is 517 * 4 / 3 = 689.
						params.width = (int) (MyApplication.mWidth - 15
								* MyApplication.mDensity)/2;
						Log.i("image宽", params.width+"");
						int height = params.width*4/3;
						Log.i("image高", height+"");
						params.height = height;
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
		// A missing or empty price shows "未知" instead of the formatted price_string.
		if (str != null && !str.equals("")) {
			holder.priceText.setText(String.format(mActivity.getResources()
					.getString(R.string.price_string), str));
		} else {
			holder.priceText.setText("未知");
		}
		// When favor is set, every cell shows the favor_true drawable; otherwise the layout's own
		// image is left as it is.
		if(favor){
			holder.colImg.setImageResource(R.drawable.favor_true);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView mainImg;
		private TextView nameText;//名称
		private TextView priceText;
		private ImageView colImg;
	}

	

}
