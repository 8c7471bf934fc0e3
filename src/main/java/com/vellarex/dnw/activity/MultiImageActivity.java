/*
 * Shows image URLs from the "bitmap" string-array extra as full-screen pages in a ViewPager,
 * starting at the "position" extra, with a "current/total" label updated on every page change.
 * Pages are plain ImageViews created on demand and removed when the pager discards them, and each
 * image is loaded through the shared ImageLoader with Constants.options.
 */
package com.vellarex.dnw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;

/**
 * 全屏查看多张图片
 */
public class MultiImageActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private TextView indexText;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_multi_image);
		// The adapter count, the label and page loading all read this array, so it must be
		// non-null; an empty array gives no pages and a label of "1/0".
		urls = getIntent().getStringArrayExtra("bitmap");
		int position = getIntent().getIntExtra("position", 0);

		indexText = (TextView) this.findViewById(R.id.multi_image_index);
		mViewPager = (ViewPager) this.findViewById(R.id.multi_image_pager);
		mViewPager.setAdapter(new ImagePagerAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setIndex(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// When position is 0 the pager is already on that page and no selection callback fires, so
		// setIndex is also called directly.
		mViewPager.setCurrentItem(position);
		setIndex(position);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** 显示 "当前/总数" */
	private void setIndex(int position) {
		// Positions are zero-based, so position 2 with five URLs shows "3/5".
		indexText.setText((position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView per page, scaled to fit inside the screen without cropping.
			ImageView imageView = new ImageView(MultiImageActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(urls[position], imageView,
					Constants.options);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes pages the pager no longer keeps, by default those more than one page away
			// from the current one.
			container.removeView((View) object);
		}
	}
}
