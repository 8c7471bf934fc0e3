/*
 * Base for screens with a row of column titles above a ViewPager holding one page per column.
 * Subclasses give the layout and view ids through layoutIds() and build each page in newPage().
 * onCreateView reads the title and id arrays from the arguments and adds one radio button per
 * title. It then links the pager and the group so that selecting either one moves the other. Page
 * count follows the title array, so a subclass that indexes TypeId by position needs at least that
 * many ids.
 */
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
 * 栏目页的共同部分：顶部一排栏目标题（参数 "title"），下面每个栏目一页（参数 "id" 为栏目id），
 * 标题和页面保持同步
 */
public abstract class TabPagerFragment extends Fragment {

	/**
	 * Both are set in onCreateView; TITLE's length fixes the number of buttons, pages and kept
	 * offscreen pages.
	 */
	protected String[] TITLE = null;
	protected String[] TypeId = null;
	private RadioGroup radioGroup; // 栏目标题
	private ViewPager mViewPager; // 栏目页面
	private TabFragmentPagerAdapter mAdapter;

	/** 布局，以及其中标题栏和页面的id（同一界面里的几组栏目各用各的id） */
	protected abstract int[] layoutIds();

	/** 标题栏显示的栏目标题 */
	protected String[] titles(String[] title) {
		// Hook for subclasses to change the shown titles; by default the array from the arguments
		// is used as is.
		return title;
	}

	/** 第position页的碎片 */
	protected abstract Fragment newPage(int position);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int[] ids = layoutIds();
		// ids must hold the layout, then the RadioGroup id, then the ViewPager id, in that order.
		View rootView = inflater.inflate(ids[0], container, false);
		TITLE = titles(getArguments().getStringArray("title"));
		TypeId = getArguments().getStringArray("id");
		radioGroup = (RadioGroup) rootView.findViewById(ids[1]);
		mViewPager = (ViewPager) rootView.findViewById(ids[2]);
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
			// Each button's id equals its index, and the group listener uses it as the page
			// number; for example, checking button 2 moves the pager to page 2.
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
			public void onPageSelected(int position) {
				// performClick checks the button, which fires the group listener below and sets
				// the pager to this same position.
				if (radioGroup != null && radioGroup.getChildCount() > position) {
					((RadioButton) radioGroup.getChildAt(position)).performClick();
				}
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// This works because ids equal indices. A cleared check reports -1, getChildAt(-1)
				// gives null, and the page stays unchanged.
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
			return newPage(position);
		}

		@Override
		public int getCount() {
			// Reads TITLE, so TITLE must be filled before the adapter is attached, as onCreateView
			// does.
			return TITLE.length;
		}
	}
}
