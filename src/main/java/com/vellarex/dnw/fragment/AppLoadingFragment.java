package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.vellarex.dnw.R;

/**
 * 应用栏目：顶部一排分类标题，下面每个分类一页应用（AppListFragment）
 */
public class AppLoadingFragment extends Fragment {

	private String[] TITLE = null;
	private String[] TypeId = null;
	private RadioGroup radioGroup; // 栏目标题
	private ViewPager mViewPager; // 栏目页面
	private TabFragmentPagerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_app_loading, container, false);
		TITLE = getArguments().getStringArray("title");
		TypeId = getArguments().getStringArray("id");
		radioGroup = (RadioGroup) rootView.findViewById(R.id.app_radio_fragment);
		mViewPager = (ViewPager) rootView.findViewById(R.id.app_detail_pager);
		initTabTitle(inflater);
		// 页面嵌在碎片里，只能用Activity的FragmentManager
		mAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// 所有栏目页面都保留，切换时不销毁
		mViewPager.setOffscreenPageLimit(TITLE.length);
		mViewPager.setCurrentItem(0);
		setListener();
		return rootView;
	}

	private void initTabTitle(LayoutInflater inflater) {
		radioGroup.removeAllViews();
		for (int i = 0; i < TITLE.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.btn_goods_detail_item, null);
			rb.setId(i);
			rb.setText(TITLE[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1));
			if (i == 0)
				rb.setChecked(true);
			radioGroup.addView(rb);
		}
	}

	private void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				if (radioGroup != null && radioGroup.getChildCount() > arg0) {
					((RadioButton) radioGroup.getChildAt(arg0)).performClick();
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if (radioGroup.getChildAt(checkedId) != null) {
					mViewPager.setCurrentItem(checkedId);
				}
			}
		});
	}

	private class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		public TabFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment ft = new AppListFragment();
			Bundle args = new Bundle();
			args.putString("arg", TypeId[position]);
			ft.setArguments(args);
			return ft;
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}
}
