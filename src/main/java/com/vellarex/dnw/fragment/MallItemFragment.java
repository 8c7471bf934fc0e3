/*
 * Shows one category's goods in a pull-to-refresh grid that pages through the server's list. The
 * category id comes from the "arg" argument, and the first request is made lazily when the page
 * becomes visible, or at once for position 0. The field pageNum is shared between getParams, which
 * sends it, and the success listener, which increments it; after that increment, a value of 2
 * means the first page came back and replaces the data, while any higher value means a later page
 * that is appended. Pulling down resets to page 1, and pulling up, which is enabled only while
 * more pages remain, asks for the next page. Errors show a toast and end the refresh without
 * changing pageNum.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.MallDetailActivity;
import com.vellarex.dnw.adapter.GuidePageAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 商城滑动ViewPager里的条目Fragment栏目控件页面
 *
 */
public class MallItemFragment extends Fragment implements View.OnClickListener {
	private PullToRefreshGridView mPullRefreshGridView;
	private GuidePageAdapter mAdapter;
	private GridView mGridView;
	/**
	 * After the first page arrives, this becomes the list parsed from that response, and later
	 * pages are appended to it.
	 */
	private List<Map<String, Object>> data;
	/**
	 * Always the number of the next page to ask for; it advances only when a response arrives.
	 */
	private int pageNum = 1;
	private String categoryid;
	private ImageView toTop;
	private DnwProgressBar bar;
	private boolean mHasLoadedOnce = false;

	public MallItemFragment() {
		data = new ArrayList<Map<String, Object>>();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Hints that arrive while the fragment is not visible are ignored.
		if (this.isVisible() && isVisibleToUser) {// fragment可见并且数据没有加载过才请求数据。
			if (!mHasLoadedOnce) {
				getMallList();
				// The flag is set once the request is queued, not once it succeeds, so a failed
				// first load is retried only by pulling.
				mHasLoadedOnce = true;
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_item, container, false);
		categoryid = getArguments().getString("arg");
		toTop = (ImageView) contextView.findViewById(R.id.guide_totop);
		bar = (DnwProgressBar) contextView.findViewById(R.id.progress);
		toTop.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) contextView.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		// Starts with pull-down only; pull-up is enabled by the response once totalpage shows
		// there are more pages.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			/***
			 * 上拉下拉时间处理
			 */
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					// Reset so that this response is seen as page 1 and replaces the grid; e.g. at
					// pageNum 5 a pull-down sends 1, and the response raises it to 2.
					pageNum = 1;
					getMallList();
				} else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					// pageNum already points at the page after the last one received, so this
					// appends the next page.
					getMallList();
				}

			}
		});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The back-to-top button appears once the first visible item is at position 4 or
				// more; onScroll repeats the same check.
				if (mGridView.getFirstVisiblePosition() > 3) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (mGridView.getFirstVisiblePosition() > 3) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(getActivity(),MallDetailActivity.class);
				// position indexes data, which holds every page received so far in order.
				intent.putExtra("goodsid", data.get(position).get("goodsid").toString());
				startActivity(intent);

			}
		});

		return contextView;
	}

	/***
	 * 请求商城列表
	 */
	private void getMallList() {
		String requestUrl = null;
		
		if(Constants.Debug){
			requestUrl = "http://shop.example/appservers/";
		}else{
			requestUrl = "http://shop.example/appservers/getGoodsList/?json";
		}
		StringRequest stringRequest = new StringRequest(Method.POST,requestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) { // 请求成功
				bar.setVisibility(View.GONE);
				// 收到这一页的回复才翻到下一页，失败或重试都不跳页
				pageNum++;
				System.out.println("请求结果:" + response);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>() {}.getType();
				Map<String, Object> map = null;
				List<Map<String, Object>> guidelist = null;
				int totalpage = 0;
				try {
					map = gson.fromJson(response, type);
					guidelist = (List<Map<String, Object>>) map.get("guidelist");
					// If totalpage cannot be read it stays 0, so the mode check below allows
					// pull-down only.
					totalpage = Integer.parseInt(map.get("totalpage").toString());
				} catch (Exception e) {
					e.printStackTrace();
					mPullRefreshGridView.onRefreshComplete();
				}
				// pageNum 在收到回复时已自增，等于2表示刚请求的是第一页
				if (pageNum == 2) {
					if (guidelist != null) {
						// A new adapter is built for the first page; later pages reuse it through
						// notifyDataSetChanged.
						data = guidelist;
						mAdapter = new GuidePageAdapter(getActivity(), data,false);
						mGridView.setAdapter(mAdapter);
					}
				} else if (guidelist != null && pageNum != 2) {
					for (int i = 0; i < guidelist.size(); i++) {
						data.add(guidelist.get(i));
					}
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshGridView.onRefreshComplete();

				// E.g. with totalpage 3: after page 1 pageNum is 2, so pull-up is allowed; after
				// page 3 it is 4, which exceeds 3, so only pull-down remains.
				if (pageNum > totalpage) {
					Log.i("listview","PULL_FROM_START");
					mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					Log.i("listview", "BOTH");
					mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
				}

			}

		}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("useid", "1");
				params.put("pageNumber", String.valueOf(pageNum));
				params.put("categoryid", categoryid);
				params.put("action", "getGoodsList");
				System.out.println("categoryid==================="+ categoryid);
				System.out.println("pageNumber==================="+ pageNum);
				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,"getGoodsList");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		int position = getArguments().getInt("position");
		// Only the page at position 0 forces its own first load here; other pages wait for a
		// visibility hint.
		if (position == 0) {
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 碎片已销毁，未完成的请求不再回调
		MyApplication.getInstance().cancelPendingRequests("getGoodsList");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_totop:
			// Jumps straight to the first item, then hides the button until scrolling passes
			// position 3 again.
			mGridView.setSelection(0);
			toTop.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求失败时的错误信息处理机制
	 * 
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) { // 请求失败
			// pageNum is left unchanged, so the next pull asks for the same page again.
			Toast.makeText(getActivity(),VolleyErrorHelper.getMessage(error, getActivity()), Toast.LENGTH_LONG).show();
			bar.setVisibility(View.GONE);
			mPullRefreshGridView.onRefreshComplete();
		}
	}
}
