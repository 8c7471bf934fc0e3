/*
 * Shows one goods item in four swipeable tabs (pictures, parameters, comments and video), with a
 * row of radio buttons as the tab strip. onCreate reads the goods id, source and start page from
 * the intent extras into static fields, builds the buttons, then gives the pager an adapter that
 * builds each tab's fragment from those same statics. A page swipe clicks the matching button, and
 * a checked button moves the pager, so the strip and the pager stay in step either way.
 */
package com.vellarex.dnw.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.CommentFragment;
import com.vellarex.dnw.fragment.ParamsFragment;
import com.vellarex.dnw.fragment.PicDetailFragment;
import com.vellarex.dnw.fragment.VideoFragment;

public class GoodsDetailActivity extends FragmentActivity implements
		OnClickListener {
	private RadioGroup radioGroup;// 头部视图
	private LayoutInflater mInflater;
	private TabFragmentPagerAdapter mAdapter;
	private ViewPager mviewPager;
	/**
	 * Static so the static nested adapter can read them when it fills fragment arguments; each
	 * onCreate overwrites them.
	 */
	private static String from;
	private static String goodsid;
	private static int currentPage;
	/**
	 * The number of titles sets both the button count and the adapter's page count, and their
	 * order must match the fragment switch in getItem.
	 */
	private static String tabTitle[] = { "详情", "参数", "评价",
			"视频"
	};
    

	/**
	 * Start x of the indicator slide; the shown code never changes it from 0.
	 */
	private int currentIndicatorLeft = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail);
		ImageView goBack= (ImageView) this.findViewById(R.id.goods_detail_goback) ;
		// The intent must carry extras holding goodsid, from and item.
		goodsid = getIntent().getExtras().getString("goodsid");
		from = getIntent().getExtras().getString("from");
		radioGroup = (RadioGroup) this.findViewById(R.id.radio_fragment);
		mviewPager = (ViewPager) this.findViewById(R.id.goods_detail_pager);
		currentPage = getIntent().getExtras().getInt("item");
		// Buttons are built before setListener runs, so checking the start page's button here does
		// not move the pager.
		initTabTitle();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mviewPager.setAdapter(mAdapter);
		// With four pages a limit of 3 keeps every other tab's fragment alive, so switching tabs
		// does not recreate them.
		mviewPager.setOffscreenPageLimit(3);
		mviewPager.setCurrentItem(currentPage);
		goBack.setOnClickListener(this);
		setListener();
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

	private void initTabTitle() {
		// Removes any old buttons, then inflates one per title; each id is set to its index i, so
		// the check listener can use checkedId as both child index and page number.
		radioGroup.removeAllViews();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.btn_goods_detail_item, null);
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1.0f));
			// Only the start page's button starts checked; for example, item 2 checks the comments
			// button.
			if (i == currentPage) {
				rb.setChecked(true);
			}
			radioGroup.addView(rb);
		}
	}
	private void setListener() {
		mviewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.i("sssssssssssssssss", "这是第" + position);
				// performClick checks the button, which fires onCheckedChanged; that calls
				// setCurrentItem with the page already shown, so no loop follows. The child-count
				// test skips positions with no button.
				if (radioGroup != null && radioGroup.getChildCount() > position) {
					((RadioButton) radioGroup.getChildAt(position))
							.performClick();// 执行颜色变化
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// checkedId equals the button's index because of initTabTitle; the null
						// test skips ids outside 0..3.
						if (radioGroup.getChildAt(checkedId) != null) {
							System.out.println("checkedId======================"
									+ checkedId);
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft,
									((RadioButton) radioGroup
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());
							animation.setDuration(100);
							animation.setFillAfter(true);
							mviewPager.setCurrentItem(checkedId);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_detail_goback:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Static nested class, so it reaches activity state only through the static fields.
	 */
	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = null;
			Bundle args = new Bundle();
			args.putString("goodsid", goodsid);
			args.putString("from", from);
			// Only the start page's fragment gets mHasLoadedOnce true. For example, opened with
			// item 1, ParamsFragment gets true and the other three get false.
			if (position == currentPage) {
				args.putBoolean("mHasLoadedOnce", true);
			} else {
				args.putBoolean("mHasLoadedOnce", false);
			}
			switch (position) {
			case 0:
				ft = new PicDetailFragment();
				ft.setArguments(args);
				break;
			case 1:
				ft = new ParamsFragment();
				ft.setArguments(args);
				break;
			case 2:
				ft = new CommentFragment();
				ft.setArguments(args);
				break;
			case 3:
				ft = new VideoFragment();
				ft.setArguments(args);
				break;
			default:
				break;
			}
			// Positions outside 0..3 return null; getCount keeps the pager from asking for them.
			return ft;
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}
	}
}
