/*
 * Shows a paged grid of guide products for the category given in the "arg" argument, with
 * pull-down to reload from page 1 and pull-up to append the next page. getGuideList posts pageNum,
 * the category and the user id. Its reply handler advances pageNum, replaces the data list on the
 * first page or appends to it on later ones, and turns pull-up on or off against the server's
 * totalpage. The item click handler reads the same list to open GuideDetailActivity. A back-to-top
 * button shows once the grid's first visible index is above 3.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.GuideDetailActivity;
import com.vellarex.dnw.adapter.TogetherAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayTogetherFragment extends Fragment implements
		View.OnClickListener {

	private PullToRefreshGridView mPullRefreshGridView;
	private TogetherAdapter mAdapter;
	/**
	 * Starts empty, is replaced by the first page's list and then appended to. The adapter holds
	 * this same list, so notifyDataSetChanged shows the appended rows.
	 */
	private List<Map<String, Object>> data  = new ArrayList<Map<String, Object>>();
	private DnwProgressBar bar;
	private GridView mGridView;
	private ImageView toTop;
	/**
	 * One-based page to request next; the reply handler moves it forward.
	 */
	private int pageNum = 1;
	private String categoryid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contextView = inflater.inflate(R.layout.fragment_playtogether,
				container, false);

		// The category is read once per view creation and sent with every page request.
		categoryid = getArguments().getString("arg");
		bar = (DnwProgressBar) contextView.findViewById(R.id.progress);
		toTop = (ImageView) contextView.findViewById(R.id.together_totop);
		toTop.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) contextView
				.findViewById(R.id.pull_refresh_grid);

		mGridView = mPullRefreshGridView.getRefreshableView();
		// Only pull-down is allowed at first; the reply handler turns on pull-up while more pages
		// remain.
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do work to refresh the list here.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							// Resetting to 1 makes the reply handler replace the list rather than
							// append to it.
							pageNum = 1;
							getGuideList();

						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// pageNum already names the next page here, because each reply
							// advanced it.
							getGuideList();
						}

					}
				});

		// The first load uses whatever pageNum currently holds.
		getGuideList();
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// onScrollStateChanged and onScroll run the same check. The button shows once
				// index 4 or later is the first visible item, and hides again near the top.
				if (mGridView.getFirstVisiblePosition() > 3) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (mGridView.getFirstVisiblePosition() > 3) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Intent it = new Intent(getActivity(),
						GuideDetailActivity.class);
				// Position indexes data directly, because the grid's adapter is built over this
				// list.
				it.putExtra("goodsid", data.get(position).get("goodsid").toString());

				startActivity(it);		
			}
		});
		return contextView;
	}

	// 这个方法用来联网获取指南产品数据
	private void getGuideList() {
		String url;
		// The Debug flag picks the endpoint; both get the same POST form.
		if (Constants.Debug) {
			url = "http://dnw.example/appservers/";
		}else{
			url = "http://dnw.example/appservers/getGuideList/?json";
		}


		// 将参数放入表单
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {

						bar.setVisibility(View.GONE);
						// pageNum advances only when a page's reply arrives, so a failed or retried
						// request asks for the same page again.
						pageNum++;

						System.out.println("请求结果:" + s);

						Gson gson = new Gson();
						Type map = new TypeToken<Map<String, Object>>() {}
								.getType();

						Map<String, Object> res;
						List<Map<String, Object>> more = null;
						int totalpage = 0;
						// An exception skips the rest of this block. Values not yet assigned keep
						// their defaults: null for more, 0 for totalpage.
						try {
							res = gson.fromJson(s, map);
							more = (List<Map<String, Object>>) res
									.get("guidelist");
							totalpage = Integer.parseInt(res.get("totalpage")
									.toString());

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// 当pagenumber=1且返回了列表时，设置数据
						if (pageNum == 2 ) {
							
							if (more != null) {
								data = more;
								mAdapter = new TogetherAdapter(getActivity(), data);
								mGridView.setAdapter(mAdapter);
							}
						} else {
							
						// 当data不为空且pagenumber不等于1时，更新数据
							if (more != null &&  pageNum != 2) {
								// Appending to the adapter's own list and then notifying adds rows
								// without rebuilding the adapter.
								for (int i = 0; i < more.size(); i++) {
									data.add(more.get(i));
								}
								mAdapter.notifyDataSetChanged();
							}
						}
						// Ends the pull indicator whether or not the data changed.
						mPullRefreshGridView.onRefreshComplete();
						
						// After page N's reply arrives, pageNum is N+1. With totalpage 3 and page 3
						// loaded, 4 > 3, so pulling from the end is turned off. If totalpage fails
						// to parse it stays 0, and the same happens.
						if(pageNum > totalpage){
							
							Log.i("listview", "PULL_FROM_START");
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							
							Log.i("listview", "BOTH");
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Constants.USERID is sent with every page request.
				hashMap.put("userid", Constants.USERID);
				System.out.println("categoryid===================" + categoryid);
				System.out.println("pageNumber===================" + pageNum);
				// pageNum names the page to fetch; it advances when that page's reply arrives.
				hashMap.put("pageNumber", String.valueOf(pageNum));
				hashMap.put("categoryid", categoryid);
				hashMap.put("action", "getGuideList");
				
				return hashMap;
			}
		};
		// Add the request to the RequestQueue.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getGuideList");

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view is gone: a pending reply must not reach it. onCreateView asks again.
		MyApplication.getInstance().cancelPendingRequests("getGuideList");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.together_totop:
			// setSelection(0) jumps to the first item. The button is hidden at once rather than
			// waiting for a scroll callback.
			mGridView.setSelection(0);
			toTop.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	
	/**
	 * Shows the Volley error as a long toast, hides the bar and ends the pull indicator, so the
	 * user can pull again.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(),
					VolleyErrorHelper.getMessage(error, getActivity()),
					Toast.LENGTH_LONG).show();
			bar.setVisibility(View.GONE);
			mPullRefreshGridView.onRefreshComplete();
		}
	}
	
}
