/*
 * Gives TabPagerFragment the mall screen's layout, title bar id and pager id. Builds one
 * MallItemFragment per column and passes it the column id from TypeId and its position as
 * arguments.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vellarex.dnw.R;

/**
 * 商城栏目：顶部一排栏目标题，下面每个栏目一页商品（MallItemFragment）
 */
public class MallLoadingFragment extends TabPagerFragment {

	@Override
	protected int[] layoutIds() {
		return new int[] { R.layout.fragment_mall_loading, R.id.mall_radio_fragment,
				R.id.mall_detail_pager };
	}

	@Override
	protected Fragment newPage(int position) {
		Fragment ft = new MallItemFragment();
		Bundle args = new Bundle();
		args.putString("arg", TypeId[position]);
		args.putInt("position", position);
		ft.setArguments(args);
		return ft;
	}
}
