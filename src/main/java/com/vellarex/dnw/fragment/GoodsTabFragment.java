/*
 * Lets each goods detail tab fetch its content only once. The fetch happens the first time the tab
 * is both marked visible to the user and actually attached and visible, not when the pager
 * preloads it.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vellarex.dnw.volley.VolleyErrorHelper;

/**
 * 商品详情的一页（图文、评价、视频）：和 ParamsFragment 一样，第一次对用户可见时才加载
 */
public abstract class GoodsTabFragment extends Fragment {

	/**
	 * Kept per instance only, so a recreated fragment starts false and loads again.
	 */
	private boolean mHasLoadedOnce = false;

	/** 向服务器请求这一页的内容 */
	protected abstract void load();

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//第一次可见与预加载判断处理
		if (isVisible() && isVisibleToUser) {
			if (!mHasLoadedOnce) {
				load();
				mHasLoadedOnce = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		//参数要求时直接按可见处理并加载
		if (getArguments().getBoolean("mHasLoadedOnce")) {
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	protected class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(),
					VolleyErrorHelper.getMessage(error, getActivity()),
					Toast.LENGTH_LONG).show();
		}
	}
}
