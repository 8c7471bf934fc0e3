/*
 * Shows search results in a pull-to-refresh grid and loads further pages when the user pulls from
 * the end. It starts from the page-1 list that SearchActivity left in Constants.GOODSLIST and
 * appends each later page into that same list object, so the static field grows with it. pageNum
 * tracks the next page to request, and pulling is switched off once pageNum passes the total page
 * count from the intent or from the latest response. Tapping an item opens a goods or guide detail
 * screen by its category, and a floating button scrolls back to the top.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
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
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.GuidePageAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果显示界面
 */
public class SearchResultAct extends Activity implements View.OnClickListener {
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private GuidePageAdapter mAdapter;
	/**
	 * Next page to request. Page 1 arrived from SearchActivity, so this starts at 2, and it
	 * advances once a page's list arrives, so a failed page is asked for again.
	 */
	private int pageNum = 2;
	/**
	 * Holds the same list object as Constants.GOODSLIST, not a copy; the adapter and the item
	 * click handler both index into it by grid position.
	 */
	private List<Map<String, Object>> data = null;
	private ImageView toTop;
	private DnwProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_result);
		CommonTopView commonTopView = (CommonTopView) findViewById(R.id.search_result_topview);
		commonTopView.setAppTitle("搜索");
		commonTopView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = commonTopView.getGoBack();
		goBack.setOnClickListener(this);
		data = Constants.GOODSLIST;
		bar = (DnwProgressBar) findViewById(R.id.search_progress);
		toTop = (ImageView) findViewById(R.id.search_totop);
		toTop.setOnClickListener(this);
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid_search);
		mGridView = mPullRefreshGridView.getRefreshableView();
		// With a totalpage extra of 1 the check is 2 > 1, so pulling is disabled from the start;
		// with 3, pulling from the end is allowed.
		if (pageNum > getIntent().getExtras().getInt("totalpage")) {
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The last-updated label shows the current date and time, abbreviated,
						// before the next page is requested.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// 显示更多商品
						getSearchResult();
					}
				});

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The back-to-top button shows once the first visible item is past 8, both when
				// the scrolling state changes and during a scroll.
				if (mGridView.getFirstVisiblePosition() > 8) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mGridView.getFirstVisiblePosition() > 8) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				System.out.println(data.get(position).get("category")
						.toString());
				// Category "1" marks goods; every other value opens the guide detail screen. Both
				// branches pass the item's goodsid under the same extra name.
				if (data.get(position).get("category").toString().equals("1")) {
					// 搜索结果为商品
					Intent intent = new Intent(SearchResultAct.this,
							MallDetailActivity.class);
					intent.putExtra("goodsid", data.get(position).get("goodsid")
							.toString());
					startActivity(intent);
				} else {
					// 搜索结果为攻略
					Intent intent = new Intent(SearchResultAct.this,
							GuideDetailActivity.class);
					intent.putExtra("goodsid", data.get(position).get("goodsid")
							.toString());
					startActivity(intent);
				}

			}
		});

		// The adapter is built over data, so appending to data and calling notifyDataSetChanged is
		// enough to show a new page.
		mAdapter = new GuidePageAdapter(this, data, false);
		bar.setVisibility(View.GONE);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 获取搜索结果
	 */
	private void getSearchResult() {
		// Same endpoint and action as the first search; only pageNumber differs between calls.
		String url = "http://shop.example/appservers/";

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> map;
						List<Map<String, Object>> guidelist = null;
						int totalpage = 0;
						// If parsing fails, guidelist stays null so pageNum does not move, and
						// totalpage stays 0, which makes the check below disable further pulls.
						try {
							map = gson.fromJson(response, type);
							guidelist = (List<Map<String, Object>>) map
									.get("guidelist");
							totalpage =Integer.parseInt(map.get("totalpage").toString()) ;
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (guidelist != null) {
							// The page arrived, so pageNum moves to the next one. After fetching
							// page 2, this reads 3.
							pageNum++;
							if (pageNum != 2) {
								// Items are appended one by one to the shared list. An empty page
								// still advances pageNum but adds nothing.
								for (int i = 0; i < guidelist.size(); i++) {
									data.add(guidelist.get(i));
								}
								mAdapter.notifyDataSetChanged();

							}
						}
						// The refresh indicator is reset on every response, whether or not a page
						// arrived.
						mPullRefreshGridView.onRefreshComplete();
						// Uses the totalpage from this response. Example: with totalpage 3, after
						// page 3 arrives pageNum is 4, 4 > 3, so pulling is switched off.
						if(pageNum > totalpage){
							mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
							System.out.println("走这里了吗？");
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// The keyword comes from the extra SearchActivity set, so every page repeats the
				// original search.
				map.put("keyword", getIntent().getExtras().getString("keyword"));
				System.out.println("pageNumber==================="+pageNum);
				// Sends the current page; the response advances pageNum once the page arrives.
				map.put("pageNumber", pageNum + "");
				map.put("action", "getSearchResult");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getSearchResult");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_totop:
			// Jumps to the first item and hides the button at once; the scroll listener shows it
			// again once the first visible position passes 8.
			mGridView.setSelection(0);
			toTop.setVisibility(View.GONE);
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(SearchResultAct.this,
					VolleyErrorHelper.getMessage(error, SearchResultAct.this),
					Toast.LENGTH_LONG).show();
			// On failure pageNum stays put, so the next pull asks for the same page again; only
			// the indicator is reset.
			mPullRefreshGridView.onRefreshComplete();
		}
	}
}
