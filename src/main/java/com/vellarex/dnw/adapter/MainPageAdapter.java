/*
 * Binds product maps to full-width list rows with an image, a name, a collect count and a share
 * area. As in the grid adapter, the caller's list is kept by reference, rows are recycled through
 * a ViewHolder tag, and each image is resized when its load begins. Tapping a row's share area
 * opens a ShareWindow built from that row's name, share link and image link.
 */
package com.vellarex.dnw.adapter;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.widget.ShareWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainPageAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	
	
	/**
	 * The context is cast to Activity, which the inflater, the image sizing and ShareWindow all
	 * use.
	 */
	public MainPageAdapter(Context context, List<Map<String, Object>> list) {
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
		final ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_main_listview, null);
			
			holder.mainImg = (ImageView)convertView.findViewById(R.id.img_item_main);
			holder.nameText = (TextView)convertView.findViewById(R.id.txt_item_main);
			holder.colCount = (TextView)convertView.findViewById(R.id.text_col_main_item);
			holder.commentCount = (TextView)convertView.findViewById(R.id.text_comment_main_item);
			holder.colLayout = (RelativeLayout)convertView.findViewById(R.id.layout_share_item_main);
			
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("imgurl"), holder.mainImg, 
				Constants.options,
				new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// full width, 720:400 aspect ratio
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
						// With a screen width of 1080 the height below is 1080 * 400 / 720 = 600.
						params.width = MyApplication.mWidth;
						int height = MyApplication.mWidth*400/720;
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
		// collectcount must be stored as a String or be null; any other type makes the cast throw
		// ClassCastException.
		holder.colCount.setText((String) data.get(position).get("collectcount"));
		// position isn't final, so a final copy is captured; the listener is rebound on each
		// getView call, so a recycled row shares the item it now shows.
		final int p = position;
		holder.colLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// goodsname, shareurl and imgurl must all be present in the row, since toString is
				// called on each and a null value throws NullPointerException.
				new ShareWindow(mActivity, v, data.get(p).get("goodsname").toString(), 
						data.get(p).get("shareurl").toString(), data.get(p).get("imgurl").toString());
			}
		});
		return convertView;
	}
	
	private static class ViewHolder{
		private ImageView mainImg;
		private TextView nameText;
		private TextView colCount;
		private TextView commentCount;
		private RelativeLayout colLayout;
	}

	

}
