/*
 * Loads the user's shopping cart from the server and shows one of two fragments in the same
 * container: an empty-cart view or the cart list. onCreate binds the views and fires a Volley POST
 * tagged "getCart". Its response is parsed with Gson, and the "shoppingcart" list is stored in
 * data and published through the static Constants.data so CartFragment can read it. The progress
 * bar stays visible until a response or error arrives. onStop cancels the tagged request, and
 * onRestart re-sends it if the bar shows the load never finished.
 */
package com.vellarex.dnw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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
import com.vellarex.dnw.fragment.CartFragment;
import com.vellarex.dnw.fragment.CartNullFragment;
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
 * 购物车
 */
public class ShoppingCartActivity extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Both fragments are created on first use and added to R.id.cart_fragment once; after that,
	 * switching only hides and shows them, so each keeps its state.
	 */
	private Fragment cartFragment, nullFragment;
	/**
	 * Visibility also acts as a "load still pending" flag: onRestart reads it, and both the
	 * success and error paths set it to GONE.
	 */
	private DnwProgressBar bar;
	/**
	 * Stays null until a response carries a "shoppingcart" entry; a missing entry or a failed
	 * parse leaves it null or at its earlier value.
	 */
	private List<Map<String, Object>> data = null;
	private FragmentManager manager = getSupportFragmentManager();
	private FragmentTransaction transaction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoppingcart);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constants.data is a static slot that other code also writes (AddressAdapter assigns it
		// on delete), so resuming puts this cart's list back.
		Constants.data = data;
		MobclickAgent.onResume(this);
	}

	/**
	 * 停止前购物车未返回时重新获取
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop cancels the pending "getCart" request, so a bar that is still visible here means
		// no result came back and the list has to be fetched again.
		if (bar.getVisibility() == View.VISIBLE) {
			getCartList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) this
				.findViewById(R.id.topview_shoppingcart);
		topView.setAppTitle("购物车");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		bar =  (DnwProgressBar) this
				.findViewById(R.id.dnw_progress_shoppingcart);
		goBack.setOnClickListener(this);
		// Runs after bar is bound, because both response callbacks hide it.
		getCartList();
	}

	/**
	 * 根据传入的index参数来设置fragment
	 */
	public void setTabSelection(int index) {
		// A new transaction is needed for each call, since a committed FragmentTransaction cannot
		// be reused.
		transaction = manager.beginTransaction();
		// Everything is hidden first, so at most the selected fragment is visible; an index other
		// than 0 or 1 leaves both hidden and still commits.
		hideFragments(transaction);
		bar.setVisibility(View.GONE);
		switch (index) {
		case 0:
			if (nullFragment == null) {
				nullFragment = new CartNullFragment();
				transaction.add(R.id.cart_fragment, nullFragment);
			}
			transaction.show(nullFragment);
			break;
		case 1:
			// 如果该Fragment没有实例化，则进行实例化
			if (cartFragment == null) {
				// 如果CartFragment为空，则创建一个并添加到界面上
				cartFragment = new CartFragment();
				Bundle args = new Bundle();
				cartFragment.setArguments(args);
				// Set before the fragment is added, so CartFragment finds the list when it is
				// created.
				Constants.data = data;
				transaction.add(R.id.cart_fragment, cartFragment);
			}
			// 否则直接显示出来
			transaction.show(cartFragment);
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
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (nullFragment != null) {
			transaction.hide(nullFragment);
		}
		if (cartFragment != null) {
			transaction.hide(cartFragment);
		}
	}

	/**
	 * 调用该Fragment中的addPrice方法
	 */
	public void addFragmentPrice() {
		// Before the cart list has been shown, cartFragment is null and this call does nothing.
		if (cartFragment != null) {
			((CartFragment) cartFragment).addPrice();
		}
	}

	/**
	 * 获取该用户的购物车信息
	 */
	private void getCartList() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						// If parsing or the cast throws, data keeps its previous value and the
						// code below still picks a fragment from it.
						try {
							Map<String, Object> res = gson.fromJson(response,
									type);
							data = (List<Map<String, Object>>) res
									.get("shoppingcart");
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ShoppingCartActivity.this, "数据格式有误",
									Toast.LENGTH_LONG).show();
						}
						// 设置购物车对应的界面
						if (data == null || data.size() == 0) {
							setTabSelection(0);
						} else {
							setTabSelection(1);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("userid", Constants.USERID);
				hashMap.put("action", "getCart");
				return hashMap;
			}
		};
		// 设置请求的Tag标签
		MyApplication.getInstance().addToRequestQueue(stringRequest, "getCart");
	}

	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(ShoppingCartActivity.this,
					VolleyErrorHelper.getMessage(error, ShoppingCartActivity.this),
					Toast.LENGTH_LONG).show();
			// Only the bar is hidden and no fragment is shown. Because the bar is now GONE,
			// onRestart will not retry.
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		}
	}

	/**
	 * 取消请求队列中标记为getCart的未完成请求
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled on every stop; onRestart decides whether to send the request again.
		MyApplication.getInstance().cancelPendingRequests("getCart");
	}
}
