/*
 * Shows the user's coupons on two swipeable pages, usable and expired, with a row of radio buttons
 * acting as tabs above them. initTabTitle builds one radio button per title, and the pager gets a
 * TabFragmentPagerAdapter. setListener links the two both ways: swiping selects the matching
 * button, and checking a button moves the pager. Button ids equal their index, which lets a
 * checked id serve directly as a page number.
 */
package com.vellarex.dnw.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.CouponOverdueFt;
import com.vellarex.dnw.fragment.CouponUseFragment;
import com.vellarex.dnw.widget.CommonTopView;

public class CouponActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Shared by the tab builder and the adapter's getCount, so the number of titles sets the
	 * number of pages.
	 */
	private static String[] tabTitle = new String[] { "可使用", "已过期" };
	private LayoutInflater mInflater;
	private RadioGroup radioGroup; // 表头
	private ViewPager mviewPager; // fragment
	private int currentIndicatorLeft = 0;
	private TabFragmentPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_coupon);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) findViewById(R.id.coupon_topview);
		topView.setAppTitle("现金劵");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		radioGroup = (RadioGroup) findViewById(R.id.coupon_radio_fragment);
		mviewPager = (ViewPager) findViewById(R.id.coupon_detail_pager);
		initTabTitle();
		mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager());
		mviewPager.setAdapter(mAdapter);
		// A limit of 3 exceeds the two pages, so both fragments stay created while the screen is
		// open.
		mviewPager.setOffscreenPageLimit(3);
		mviewPager.setCurrentItem(0);
		setListener();
	}

	private void initTabTitle() {
		radioGroup.removeAllViews();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < tabTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.btn_goods_detail_item, null);
			// The id equals the child index and the page position. For example, checking the
			// second tab gives checkedId 1, child 1 and page 1.
			rb.setId(i);
			rb.setText(tabTitle[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			// The first tab starts checked to match the pager's initial page 0. The check-change
			// listener is attached later, in setListener.
			if (i == 0)
				rb.setChecked(true);
			radioGroup.addView(rb);
		}
	}

	private void setListener() {
		mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				Log.i("sssssssssssssssss", "这是第" + position);
				// performClick checks the button, which fires onCheckedChanged. That calls
				// setCurrentItem with the page the pager has just selected.
				if (radioGroup != null && radioGroup.getChildCount() > position) {
					((RadioButton) radioGroup.getChildAt(position)).performClick();
				}

			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The lookup uses checkedId as a child index, which works because initTabTitle set
				// each id to its position.
				if (radioGroup.getChildAt(checkedId) != null) {
					System.out.println("checkedId======================" + checkedId);
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							((RadioButton) radioGroup.getChildAt(checkedId)).getLeft(), 0f, 0f);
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
		case R.id.goback:
			finish();
			break;
		}
	}

	public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 return a fragment, and getCount keeps the pager from asking
			// for any other. Each page receives an empty argument bundle.
			Fragment ft = null;
			Bundle args = new Bundle();
			switch (position) {
			case 0:
				ft = new CouponUseFragment();
				ft.setArguments(args);
				break;
			case 1:
				ft = new CouponOverdueFt();
				ft.setArguments(args);
				break;
			}
			return ft;
		}

		@Override
		public int getCount() {
			return tabTitle.length;
		}
	}
}
