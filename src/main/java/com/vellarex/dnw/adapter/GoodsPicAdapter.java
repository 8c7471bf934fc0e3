/*
 * Shows a vertical list of goods pictures from an array of URLs, stretching each loaded image to
 * the width in MyApplication.mWidth while keeping its aspect ratio. A loading flag gates image
 * requests: it starts false, becomes true once position 0 is bound, and nothing in this class sets
 * it back to false. Tapping any picture opens MultiImageActivity with the whole array and the
 * tapped position.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MultiImageActivity;
import com.vellarex.dnw.utils.MyApplication;

public class GoodsPicAdapter extends BaseAdapter {
	private String[] data = null;
	private Activity mActivity;
	/**
	 * Decoding uses no scaling and full ARGB_8888 colour, so pictures keep their full size and
	 * quality. The same placeholder covers loading, an empty URI and failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_loading1)
	.showImageForEmptyUri(R.drawable.default_loading1)
	.showImageOnFail(R.drawable.default_loading1)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.NONE) 
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.displayer(new FadeInBitmapDisplayer(100))
	.build();
	private Boolean loading = false;
	
	public GoodsPicAdapter(Context context, String[] data) {
		mActivity = (Activity) context;
		this.data = data;
	}
	
	
	@Override
	public int getCount() {
		return data.length;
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_pic_listview, null);
			viewHolder.mainImg = (ImageView) convertView.findViewById(R.id.item_list_pic_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Until row 0 has been bound, other rows get no image request; after that, every bind
		// loads its image.
		if ( position == 0) {
			loading = true;
		}
		if (loading) {
			ImageLoader.getInstance().displayImage(data[position], viewHolder.mainImg, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					loading = true;
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					loading = true;
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// The cast requires the picture's parent to be a RelativeLayout. Height is the
					// width times the image's height divided by its width, multiplying first so
					// integer division loses less. Example: width 1080 and an 800×600 image give
					// 1080*600/800 = 810.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
					layoutParams.width = MyApplication.mWidth;
					int mHeight = MyApplication.mWidth * loadedImage.getHeight() / loadedImage.getWidth();
					layoutParams.height = mHeight;
					view.setLayoutParams(layoutParams);
					loading = true;
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					loading = true;
				}
			});
		}

		viewHolder.mainImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (mActivity, MultiImageActivity.class);
				// position is a final parameter, so each listener keeps the index of the row it
				// was bound for.
				intent.putExtra("position", position);
				intent.putExtra("bitmap", data);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}
	
	
	
	private static class ViewHolder{
		private ImageView mainImg;
	}
}
