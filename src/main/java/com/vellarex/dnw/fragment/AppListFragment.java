/*
 * Shows a paged list of apps for the one category given in the "arg" argument, loaded from the
 * server with Volley POST requests. Pulling down resets pageNum to 1 and reloads. Pulling up asks
 * for the page that pageNum points at. Each reply either replaces the list (first page) or appends
 * to it. pageNum is shared by the refresh listener, the request parameters and the reply handler,
 * and the reply handler decides from the page count which pull directions stay enabled. A floating
 * button appears once the list is scrolled well down and jumps back to the top.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.AppDetailActivity;
import com.vellarex.dnw.adapter.AppListAdapter;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListFragment extends Fragment implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView actualListView;
	private AppListAdapter mAdapter;
	private ImageView toTop;

	private String categoryid;
	/**
	 * Backing list handed to the adapter. Later pages are appended to this same list object so
	 * that notifyDataSetChanged shows them, and a fresh list replaces it when page 1 arrives.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	/**
	 * Number of the next page to request; 1 means the next reply is treated as the first page.
	 */
	private int pageNum = 1;
	private DnwProgressBar bar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_applist_item,
				container, false);
		categoryid = getArguments().getString("arg");
		bar = (DnwProgressBar) contextView.findViewById(R.id.progress);
		toTop = (ImageView) contextView.findViewById(R.id.applist_totop);
		toTop.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) contextView
				.findViewById(R.id.pull_refresh_applist);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
							System.out.println("下拉刷新");
							// Resetting to 1 makes the reply handler see pageNum == 2 after its
							// increment, so it rebuilds the list instead of appending.
							pageNum = 1;
							getAppList();
						} else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							System.out.println("上拉加载");
							// Pull-up leaves pageNum alone, so the request asks for the page after
							// the last one received.
							getAppList();
						}
					}
				});
		// Starts with pull-down only; the reply handler turns on pull-up once it knows more pages
		// exist.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);// 注册长按事件
		// 获取刷新列表
		getAppList();

		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Index 8 is the ninth row, so the button shows only once the first visible row is
				// the tenth or later.
				if (actualListView.getFirstVisiblePosition() > 8)
					toTop.setVisibility(View.VISIBLE);
				else
					toTop.setVisibility(View.GONE);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (actualListView.getFirstVisiblePosition() > 8)
					toTop.setVisibility(View.VISIBLE);
				else
					toTop.setVisibility(View.GONE);
			}
		});

		return contextView;
	}

	/**
	 * Posts a request for page pageNum. Volley calls getParams when it builds the body, so the
	 * value read is the one current at that moment, and onResponse advances it.
	 */
	private void getAppList() {
		String reqUrl = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, reqUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						bar.setVisibility(View.GONE);
						// 收到这一页的回复才翻到下一页，失败或重试都不跳页
						pageNum++;

						System.out.println(categoryid + "请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> map = null;

						// Shadows the field and holds only this reply's rows.
						List<Map<String, Object>> data = null;
						// Stays 0 if parsing fails, which makes pageNum > totalpage true and
						// leaves only pull-down enabled.
						int totalpage = 0;
						try {
							map = gson.fromJson(response, type);
							data = (List<Map<String, Object>>) map
									.get("applist");
							totalpage = Integer.parseInt(map.get("totalpage")
									.toString());
							System.out.println("categoryid" + categoryid
									+ "totalpage"
									+ map.get("totalpage").toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// After the increment, 2 means the request was for page 1.
						if (pageNum == 2) {
							if (data != null) {
								// 保存返回数据
								AppListFragment.this.data = data;
								// 实例化Adapter
								mAdapter = new AppListAdapter(getActivity(),
										AppListFragment.this.data);
								// 设置Adapter
								actualListView.setAdapter(mAdapter);
								actualListView
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {

												Intent intent = new Intent(
														getActivity(),
														AppDetailActivity.class);
												// Data indices are one less than list positions
												// here, so position 1 opens the downloadpage of
												// data.get(0).
												intent.putExtra(
														"url",
														AppListFragment.this.data.get(position - 1)
																.get("downloadpage")
																.toString());
												startActivity(intent);
											}
										});

							}

						} else {
							// Appends to the list the adapter already holds, relying on mAdapter
							// having been created by an earlier page-1 reply.
							if (data != null && pageNum != 2) {
								for (int i = 0; i < data.size(); i++) {
									AppListFragment.this.data.add(data.get(i));
								}
								mAdapter.notifyDataSetChanged();

							}
						}
						mPullRefreshListView.onRefreshComplete();

						// Example: with totalpage 3, pageNum is 2 after page 1, so BOTH is set;
						// after page 3 pageNum is 4, so only pull-down remains.
						if (pageNum > totalpage) {
							Log.i("listview", "PULL_FROM_START");
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							Log.i("listview", "BOTH");
							mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pageNumber", String.valueOf(pageNum));
				map.put("categoryid", categoryid);
				map.put("ostype", "android");
				map.put("action", "getAppList");
				System.out.println("categoryid===================" + categoryid);
				System.out.println("pageNumber===================" + pageNum);

				return map;
			}
		};
		// The tag lets onDestroyView cancel this request.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getAppList");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图已销毁，未完成的请求不再回调；onCreateView会重新请求
		MyApplication.getInstance().cancelPendingRequests("getAppList");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.applist_totop:
			// listview滚动到最顶部
			actualListView.setSelection(0);
			toTop.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * Shared error path: shows Volley's message, hides the progress bar and ends the refresh
	 * animation; the next pull-up repeats the failed page number.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(),
					VolleyErrorHelper.getMessage(error, getActivity()),
					Toast.LENGTH_LONG).show();
			bar.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
		}

	}

}
