/*
 * Shows the user's liked goods in a pull-to-refresh grid fed by a paged POST request to the shop
 * server. initView wires the title bar, the back-to-top button and the grid listeners, then makes
 * the first getFavor call. Each successful response replaces data, advances pageNum and rebuilds
 * the adapter, or shows an empty-state message when the "myfavour" list is null or empty. The
 * progress bar stays visible until the first response or error hides it, and onRestart uses that
 * to retry a request that onStop cancelled. Tapping a cell opens the detail screen with that
 * item's "goodsid".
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
import android.widget.TextView;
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
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.GuidePageAdapter;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFavorActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts empty so the item click handler can index it; each response replaces it, and it
	 * becomes null when the key is absent.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private GuidePageAdapter mAdapter;

	private DnwProgressBar progressBar;
	private TextView nullFavorTv;
	private ImageView toTop;

	/**
	 * Page number sent with the next request; starts at 1 and grows by one per parsed response,
	 * e.g. 1 on the first load, 2 on the next refresh.
	 */
	private int pageNum = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_myfavor);
		initView();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化页面
	 *
	 */

	private void initView() {
		CommonTopView titleView = (CommonTopView) findViewById(R.id.topview_myfavor);
		titleView.setAppTitle("我的喜欢");
		titleView.setLeftImage(R.drawable.back_arr);
		ImageView img_goback = titleView.getGoBack();
		img_goback.setOnClickListener(this);

		progressBar = (DnwProgressBar) findViewById(R.id.progress_myfavour);

		nullFavorTv = (TextView) findViewById(R.id.favor_fragment_null_tv);

		toTop = (ImageView) findViewById(R.id.myfavor_totop);
		toTop.setOnClickListener(this);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.myfavor_pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		// 下拉（或上拉）触发的方法
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						// Stamps the loading header with the current date and time before
						// fetching, so the refresh view shows when the last refresh started.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						getFavor();

					}
				});

		// First load; the scroll and click listeners are attached after it, before the response
		// can arrive on the main thread.
		getFavor();

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Shows the back-to-top button once the first visible cell index exceeds 8, e.g.
				// position 9 shows it and position 8 hides it; onScroll repeats the same check so
				// the button follows both scroll-state changes and ongoing scrolling.
				if (mGridView.getFirstVisiblePosition() > 8) {
					toTop.setVisibility(View.VISIBLE);
				} else {
					toTop.setVisibility(View.GONE);
				}
			}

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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(MyFavorActivity.this,
						GuideDetailActivity.class);
				// position indexes the current data list the adapter was built from; each row is
				// expected to carry a "goodsid" value, converted with toString.
				intent.putExtra("goodsid", data.get(position).get("goodsid")
						.toString());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		MyApplication.getInstance().cancelPendingRequests("getMyFavor");
	}

	/**
	 * 停止前喜欢未返回时重新获取
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// The bar is hidden by both the success and error callbacks, so still visible means no
		// answer arrived before the stop, e.g. the request was cancelled in onStop; the fetch is
		// then repeated.
		if (progressBar.getVisibility() == View.VISIBLE) {
			getFavor();
		}
	}

	private void getFavor() {
		String tag = "getMyFavor";
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						// Hidden first, so even a parse failure below ends the loading state and
						// onRestart will not retry.
						progressBar.setVisibility(View.GONE);
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						List<Map<String, Object>> tempList = null;
						try {
							Map<String, Object> map = gson.fromJson(response,
									type);
							tempList = (List<Map<String, Object>>) map
									.get("myfavour");
						} catch (Exception e) {
							e.printStackTrace();
							new DnwToast(MyFavorActivity.this).createToasts("数据格式有误", getLayoutInflater());
							return;
						}
						// Replaces rather than appends: the grid shows only the latest page
						// returned.
						data = tempList;
						// Incremented before the empty check, so an empty page still advances the
						// counter.
						pageNum++;

						if ((data == null) || (data.size() == 0)) {
							nullFavorTv.setText("您还没有添加任何喜欢呢~");
							nullFavorTv.setVisibility(View.VISIBLE);
						} else {

							// A new adapter is built for each response instead of updating the
							// previous one.
							mAdapter = new GuidePageAdapter(MyFavorActivity.this, data, true);
							mGridView.setAdapter(mAdapter);

							mPullRefreshGridView.onRefreshComplete();
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				// Read when Volley builds the request body, so it reflects pageNum at send time
				// rather than when the request object was created.
				params.put("pagenum", pageNum + "");
				params.put("userid", Constants.USERID);
				params.put("action", "getMyFavor");

				System.out.println("pageNumber===================" + pageNum);

				return params;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, tag);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.myfavor_totop:
			// Jumps the grid to the first cell and hides the button right away instead of waiting
			// for the next scroll callback.
			mGridView.setSelection(0);
			toTop.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(MyFavorActivity.this,
					VolleyErrorHelper.getMessage(error, MyFavorActivity.this),
					Toast.LENGTH_LONG).show();
			// Ends any running refresh so the header does not stay in its loading state after a
			// failure.
			mPullRefreshGridView.onRefreshComplete();
		}
	}

}
