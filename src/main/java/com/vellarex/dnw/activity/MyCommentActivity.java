/*
 * Loads the signed-in user's product reviews from the shop server and shows either a review list
 * fragment or an empty-state fragment in the same container. onCreate sets up the title bar, and
 * that step also sends the POST request. The response is parsed with Gson, and its "mycommentlist"
 * entry decides which fragment setTabSelection shows. The request is tagged so onStop can cancel
 * it. onRestart sends it again when no fragment was ever created, meaning no usable response
 * arrived before the stop.
 */
package com.vellarex.dnw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.MyCommentFragment;
import com.vellarex.dnw.fragment.OrderNullFragment;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommentActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Review rows from the last parsed response; stays null until one is parsed, and a missing
	 * "mycommentlist" key also leaves it null.
	 */
	private List<Map<String, Object>> data = null;

	private FragmentTransaction transaction;
	private FragmentManager manager = this.getSupportFragmentManager();

	/**
	 * Each fragment is created lazily at most once and afterwards only hidden or shown; a null
	 * field means that screen has never been added.
	 */
	private Fragment nullFragment;
	private Fragment myCommFragment;

	private ProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_comment);
		initViewTitle();
	}

	/**
	 * 初始化顶部导航条
	 *
	 */

	private void initViewTitle() {
		CommonTopView titleView = (CommonTopView) findViewById(R.id.topview_mycomment);
		titleView.setAppTitle("商品评价");
		titleView.setLeftImage(R.drawable.back_arr);
		ImageView img_goback = titleView.getGoBack();
		img_goback.setOnClickListener(this);
		// Starts the network load as part of title setup, so it runs once per onCreate.
		getMyComment();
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
	 * 根据传入的index参数来设置选中的fragment。
	 *
	 * @param index
	 * 0表示无数据页面，1表示评价列表。
	 */
	private void setTabSelection(int index) {
		// 开启一个Fragment事务
		transaction = manager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		// Only 0 and 1 are handled; any other index commits a transaction that just hides both
		// fragments.
		switch (index) {
		case 0:
			if (nullFragment == null) {
				// 如果OrderNullFragment为空，则创建一个并添加到界面上
				nullFragment = new OrderNullFragment();
				transaction.add(R.id.address_fragment, nullFragment);
			}
			transaction.show(nullFragment);
			break;

		case 1:
			if (myCommFragment == null) {
				// 如果MyCommentFragment为空，则创建一个并添加到界面上
				myCommFragment = new MyCommentFragment();
				Bundle bundle = new Bundle();
				myCommFragment.setArguments(bundle);
				// The list reaches the fragment through the static Constants.data, not the empty
				// bundle; it is assigned only when the fragment is first created, so a later
				// response with new rows would not replace it.
				Constants.data = data;
				transaction.add(R.id.address_fragment, myCommFragment);
			}
			transaction.show(myCommFragment);
			break;

		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction
	 * 用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (nullFragment != null) {
			transaction.hide(nullFragment);
		}
		if (myCommFragment != null) {
			transaction.hide(myCommFragment);
		}
	}

	private void getMyComment() {
		String tag = "getMyComment";
		// Every call goes to the same endpoint; the "action" form parameter names the operation.
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						try {
							Map<String, Object> map = gson.fromJson(response,
									type);
							// Unchecked cast; a value that is not a JSON array, or a null map from
							// an empty body, throws and is handled by the catch below like any
							// other parse failure.
							data = (List<Map<String, Object>>) map
									.get("mycommentlist");
						} catch (Exception e) {
							e.printStackTrace();
							new DnwToast(MyCommentActivity.this).createToasts("数据格式有误", getLayoutInflater());
							return;
						}

						// Null and empty both choose the empty-state screen, e.g. a response of
						// {"mycommentlist":[]} leads to setTabSelection(0).
						if (data == null || data.size() == 0) {
							setTabSelection(0);
						} else {
							setTabSelection(1);
						}
					}

				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userid", Constants.USERID);
				params.put("action", "getMyComment");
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
		case R.id.rightButton:
			Intent intent = new Intent(MyCommentActivity.this,
					EditAddressActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(MyCommentActivity.this,
					VolleyErrorHelper.getMessage(error, MyCommentActivity.this),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops a request still queued or in flight under the same tag, so its callbacks are not
		// delivered to the stopped screen.
		MyApplication.getInstance().cancelPendingRequests("getMyComment");
	}

	/**
	 * 停止前评论未返回时重新获取
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Both fields null means neither outcome screen was ever shown, e.g. the request was
		// cancelled in onStop or failed, so it is sent again.
		if (nullFragment == null && myCommFragment == null) {
			getMyComment();
		}
	}

}
