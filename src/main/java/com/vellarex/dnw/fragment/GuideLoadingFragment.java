/*
 * Supplies TabPagerFragment with the guide layout ids and adds an App tab after the given titles.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellarex.dnw.R;

/**
 * 导购栏目：顶部一排栏目标题，下面每个栏目一页导购（PlayTogetherFragment），最后一页为应用（AppFragment）
 */
public class GuideLoadingFragment extends TabPagerFragment {

	@Override
	protected int[] layoutIds() {
		return new int[] { R.layout.fragment_guide_loading, R.id.guide_radio_fragment,
				R.id.guide_detail_pager };
	}

	/** 栏目之后加一页“应用” */
	@Override
	protected String[] titles(String[] title) {
		// Copies the titles and appends one more, so three titles become four with the App tab
		// last.
		String[] titles = new String[title.length + 1];
		System.arraycopy(title, 0, titles, 0, title.length);
		titles[title.length] = "应用";
		return titles;
	}

	@Override
	protected Fragment newPage(int position) {
		Fragment ft;
		Bundle args = new Bundle();
		// The last position gets an AppFragment with empty arguments. Every other position gets a
		// PlayTogetherFragment with the TypeId entry at the same position.
		if (position == TITLE.length - 1) {
			// 最后一页：应用
			ft = new AppFragment();
		} else {
			ft = new PlayTogetherFragment();
			args.putString("arg", TypeId[position]);
		}
		ft.setArguments(args);
		return ft;
	}
}
