/*
 * Lets the user search goods by keyword, shows a grid of hot keywords, and asks the shop server
 * for the first page of results. onCreate wires the back and search buttons and fires the
 * hot-keyword request at once. Tapping search shows a progress dialog and calls getSearchResult. A
 * non-empty result list is handed to SearchResultAct through the static Constants.GOODSLIST, and
 * the keyword and total page count go as intent extras. Both requests go through the application's
 * shared request queue, and their failures fall to StrErrListener.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品搜索页面
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private EditText searchEt;
	private Dialog dialog;
	private GridView searchGv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		CommonTopView commonTopView = (CommonTopView) findViewById(R.id.search_topview);
		commonTopView.setAppTitle("搜索商品");
		searchGv = (GridView) findViewById(R.id.search_gridview);

		commonTopView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = commonTopView.getGoBack();
		goBack.setOnClickListener(this);
		TextView searchTv = (TextView) findViewById(R.id.search_tv);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchTv.setOnClickListener(this);
		getHotKeyWords();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_tv:
			// A search starts only if the keyword has a non-space character after trimming; an
			// entry of "  " trims to "" and shows the empty-content toast instead.
			if (searchEt.getText().toString().trim() != null
					&& !searchEt.getText().toString().trim().equals("")) {
				// A new progress dialog is made for each search. The response and error listeners
				// dismiss whichever dialog this field holds at that moment.
				dialog = DnwDialog.ProgressDialog(this);
				dialog.show();
				getSearchResult();
			} else {
				DnwToast dnwToast = new DnwToast(this);
				dnwToast.createToasts("搜索内容不能为空", getLayoutInflater());
			}
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

	/*
	 * 获取搜索结果
	 */
	private void getSearchResult() {
		// Both requests in this class post to the same endpoint, and the action parameter picks
		// the server operation.
		String url = "http://shop.example/appservers/";

		// The body is built in getParams when Volley sends the request, so it reads the edit text
		// at that moment: action getSearchResult, the trimmed keyword and pageNumber 1.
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
						// The dialog is closed before parsing, so it goes away even if the
						// response cannot be read.
						dialog.dismiss();
						// A parse error is only printed. If it happens before guidelist is read,
						// the list stays null and the no-results toast shows; if only totalpage
						// fails, the list is kept and totalpage stays 0.
						try {
							map = gson.fromJson(response, type);
							guidelist = (List<Map<String, Object>>) map
									.get("guidelist");
							totalpage = Integer.parseInt(map.get("totalpage")
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only a non-empty list opens the result screen, so an empty page 1 is
						// treated the same as no match.
						if (guidelist != null && guidelist.size() != 0) {
							Intent intent = new Intent(SearchActivity.this,
									SearchResultAct.class);
							// The list goes through a static field rather than the intent;
							// SearchResultAct reads Constants.GOODSLIST in its onCreate and shows
							// it as page 1.
							Constants.GOODSLIST = guidelist;
							intent.putExtra("keyword", searchEt.getText()
									.toString().trim());
							intent.putExtra("totalpage", totalpage);
							startActivity(intent);
						} else {
							DnwToast dnwToast = new DnwToast(SearchActivity.this);
							dnwToast.createToasts("抱歉，没有找到相关商品", getLayoutInflater());
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				Log.i("keyword--->", searchEt.getText().toString().trim());
				map.put("keyword", searchEt.getText().toString().trim());
				map.put("pageNumber", 1 + "");
				map.put("action", "getSearchResult");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getSearchResult");
	}

	/*
	 * 得到热搜关键字
	 */
	private void getHotKeyWords() {
		// Sends only action getHotKeyWords; no keyword or page is posted.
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
						try {
							map = gson.fromJson(response, type);
							List<Map<String, Object>> keyWords = (List<Map<String, Object>>) map
									.get("keywords");
							// Each map in the keywords list becomes one grid cell, and its
							// "keyword" value is bound to the item's text view.
							SimpleAdapter simpleAdapter = new SimpleAdapter(
									SearchActivity.this, keyWords,
									R.layout.item_textview_gridview,
									new String[] { "keyword" },
									new int[] { R.id.search_item_tv });
							searchGv.setAdapter(simpleAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "getHotKeyWords");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getHotKeyWords");
	}

	/**
	 * Shared by both requests. It shows the message VolleyErrorHelper builds from the error as a
	 * long toast, and closes the search's progress dialog if it is showing.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(SearchActivity.this,
					VolleyErrorHelper.getMessage(error, SearchActivity.this),
					Toast.LENGTH_LONG).show();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
