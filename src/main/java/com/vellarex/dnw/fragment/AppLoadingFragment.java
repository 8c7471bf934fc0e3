/*
 * Supplies TabPagerFragment with its layout, tab group and pager ids, and builds each page as an
 * AppListFragment.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellarex.dnw.R;

/**
 * 应用栏目：顶部一排分类标题，下面每个分类一页应用（AppListFragment）
 */
public class AppLoadingFragment extends TabPagerFragment {

	@Override
	protected int[] layoutIds() {
		return new int[] { R.layout.fragment_app_loading, R.id.app_radio_fragment,
				R.id.app_detail_pager };
	}

	@Override
	protected Fragment newPage(int position) {
		Fragment ft = new AppListFragment();
		Bundle args = new Bundle();
		// Each page receives the TypeId entry at its own position, under the key arg.
		args.putString("arg", TypeId[position]);
		ft.setArguments(args);
		return ft;
	}
}
