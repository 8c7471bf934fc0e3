/*
 * Renders review rows, each with an avatar, nickname, text, date, a strip of star icons, an
 * optional follow-up comment and a strip of thumbnail images. The thumbnail and star strips are
 * rebuilt from scratch on every bind, because recycled rows still hold the child views of the row
 * they showed before. Tapping a thumbnail opens MultiImageActivity with the full-size URL list and
 * the tapped index.
 */
package com.vellarex.dnw.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MultiImageActivity;
import com.vellarex.dnw.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private Activity mActivity;
	private DisplayImageOptions options;
	
	public CommentAdapter(Context context, List<Map<String, Object>> list) {
		mActivity = (Activity) context;
		data = list;
		// These options show the same placeholder while loading, for an empty URI and on failure.
		// They cache in memory and on disk and decode as RGB_565 with a 100 ms fade. Only the
		// avatar uses them, while thumbnails use Constants.options.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wo_img1)
			.showImageForEmptyUri(R.drawable.wo_img1)
			.showImageOnFail(R.drawable.wo_img1)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_listview_comment, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.item_comment_avatar);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_comment_nickname);
			viewHolder.commDetail = (TextView) convertView.findViewById(R.id.item_comment_detail);
			viewHolder.extraComment = (TextView) convertView.findViewById(R.id.item_extra_comment_text);
			viewHolder.date = (TextView) convertView.findViewById(R.id.item_comment_date);
			viewHolder.starLayout = (LinearLayout) convertView.findViewById(R.id.item_star_layout);
			viewHolder.imgLayout = (LinearLayout) convertView.findViewById(R.id.item_img_layout);
			viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.item_extra_comment_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// imgarray and imgarray_big are comma-separated URL lists, and the click handler assumes
		// entry i of the large list matches thumbnail i.
		String imgurl = data.get(position).get("imgarray").toString();
		final String bigImgurl = data.get(position).get("imgarray_big").toString();
		if(imgurl != null && !imgurl.equals("")){
			String[] imgArray = imgurl.split(",");
			final String[] bigImgArray = bigImgurl.split(",");
			if(imgArray.length > 0){
				System.out.println("imgArray长度居然大于0了？！！！！！！！！");
				viewHolder.imgLayout.setVisibility(View.VISIBLE);
				DisplayMetrics dm = mActivity.getResources().getDisplayMetrics(); // 获取屏幕分辨率宽高
				// Removes the thumbnails left over from the row this view showed before, so they
				// don't pile up with this row's.
				viewHolder.imgLayout.removeAllViews();
				for(int i=0; i<imgArray.length; i++){
					ImageView imageView = new ImageView(mActivity);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					viewHolder.imgLayout.addView(imageView);
					// Each thumbnail is a 60 dp square converted to pixels, for example 120 by 120
					// px at density 2.0. The 5 left margin is in raw pixels, not dp.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						(int) (60 * dm.density),
						(int) (60 * dm.density));
					lp.setMargins(5, 0, 0, 0);
					imageView.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(imgArray[i],imageView, Constants.options);
					// Copied into a final local so that each click listener keeps its own index
					// rather than sharing the loop variable.
					final int j = i;
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,MultiImageActivity.class);
							intent.putExtra("bitmap", bigImgArray);
							intent.putExtra("position", j);
							mActivity.startActivity(intent);
						}
					});
				}
			}
		}else{
			// The strip is hidden explicitly because a recycled view might still be showing it.
			viewHolder.imgLayout.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage((String) data.get(position).get("headpic"), viewHolder.avatar,options);
		
		viewHolder.nameText.setText((String) data.get(position).get("nickname"));
		viewHolder.commDetail.setText((String) data.get(position).get("content"));
		viewHolder.date.setText((String) data.get(position).get("date"));
		// stars must parse as an integer or parseInt throws. A value of n adds n star icons (3
		// gives three), and 0 hides the strip.
		int star = Integer.parseInt(data.get(position).get("stars").toString());
		if(star != 0){
			viewHolder.starLayout.setVisibility(View.VISIBLE);
			viewHolder.starLayout.removeAllViews();
			for(int i=0; i<star; i++){
				ImageView imageView = new ImageView(mActivity);
				viewHolder.starLayout.addView(imageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
				imageView.setImageResource(R.drawable.pl_star1);
			}
		}else{
			viewHolder.starLayout.setVisibility(View.GONE);
		}
		// An empty addcomment hides the follow-up block; otherwise the block is shown with that
		// text.
		if( data.get(position).get("addcomment").toString().equals("") || (data.get(position).get("addcomment").toString() == null)){
			viewHolder.extraLayout.setVisibility(View.GONE);
		}else{
			viewHolder.extraLayout.setVisibility(View.VISIBLE);
			viewHolder.extraComment.setText(data.get(position).get("addcomment").toString());
		}
		return convertView;
	}

	private static class ViewHolder{
		private ImageView avatar;
		private TextView nameText;
		private TextView commDetail;
		private TextView date;
		private TextView extraComment;
		private LinearLayout starLayout;
		private LinearLayout imgLayout;
		private LinearLayout extraLayout;
	}
	
}
