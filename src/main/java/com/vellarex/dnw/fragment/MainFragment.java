/*
 * Shows the main page list straight from the local database, then asks the server for page one. On
 * success it replaces both the stored rows and the shown list. Cached rows are turned into maps
 * with the same keys the server sends, so the adapter and the click handler treat both sources
 * alike; the click handler opens GuideDetailActivity with the row's goodsid. On failure the cached
 * list stays and only a toast appears.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.GuideDetailActivity;
import com.vellarex.dnw.adapter.MainPageAdapter;
import com.vellarex.dnw.db.DaoMaster;
import com.vellarex.dnw.db.MainPageData;
import com.vellarex.dnw.db.MainPageDataDao;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页：先显示数据库中保存的列表，再向服务器请求最新的列表
 */
public class MainFragment extends Fragment {

	private View rootView;
	private ListView mListView;
	private MainPageAdapter mAdapter;
	/**
	 * The single list shown by the adapter. It is cleared and refilled in place, never replaced.
	 */
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private MainPageDataDao dao;
	private DnwToast toast;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main, container, false);
		mListView = (ListView) rootView.findViewById(R.id.main_listview);
		toast = new DnwToast(getActivity());

		// Opens or creates the dnw-db file. DevOpenHelper drops and rebuilds the table when the
		// schema version rises.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(getActivity(), "dnw-db", null)
				.getWritableDatabase();
		dao = new DaoMaster(db).newSession().getMainPageDataDao();
		// 先显示上次保存的数据
		List<MainPageData> saved = dao.loadAll();
		for (int i = 0; i < saved.size(); i++) {
			data.add(toMap(saved.get(i)));
		}
		mAdapter = new MainPageAdapter(getActivity(), data);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), GuideDetailActivity.class);
				// Requires every shown row to carry a goodsid, since toString is called on it.
				intent.putExtra("goodsid", data.get(position).get("goodsid").toString());
				startActivity(intent);
			}
		});

		getMainPage();
		return rootView;
	}

	/**
	 * Keys mirror those read from mainlist items in getMainPage, so a cached row and a fresh one
	 * look the same.
	 */
	private Map<String, Object> toMap(MainPageData row) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodsid", row.getGoodsid());
		map.put("imgurl", row.getImgurl());
		map.put("goodsname", row.getGoodsname());
		map.put("collectcount", row.getCollectcount());
		map.put("commentcount", row.getCommentcount());
		map.put("shareurl", row.getShareurl());
		return map;
	}

	/**
	 * 获取主页列表，成功后替换数据库中保存的数据
	 */
	private void getMainPage() {
		String url = "http://shop.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						List<Map<String, Object>> mainlist = null;
						try {
							Map<String, Object> map = gson.fromJson(response, type);
							mainlist = (List<Map<String, Object>>) map.get("mainlist");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing mainlist or a parse failure leaves the cached rows and the
						// list untouched. An empty mainlist clears both.
						if (mainlist != null) {
							List<MainPageData> rows = new ArrayList<MainPageData>();
							for (int i = 0; i < mainlist.size(); i++) {
								Map<String, Object> item = mainlist.get(i);
								// Each value is cast to String, so the server must send these
								// fields as JSON strings. A null id lets SQLite assign the key.
								rows.add(new MainPageData(null, (String) item.get("goodsid"),
										(String) item.get("imgurl"), (String) item.get("goodsname"),
										(String) item.get("collectcount"), (String) item.get("commentcount"),
										(String) item.get("shareurl")));
							}
							// 用最新的数据替换数据库中保存的数据
							dao.deleteAll();
							// Deleting first leaves only the latest page in the table. insertInTx
							// writes all the rows in one transaction.
							dao.insertInTx(rows);
							data.clear();
							data.addAll(mainlist);
							mAdapter.notifyDataSetChanged();
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Only the first page is requested.
				map.put("pageNumber", "1");
				map.put("action", "getMainPage");
				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest, "getMainPage");
	}

	/**
	 * 请求失败时保留数据库中的数据，只提示错误信息
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Uses the DnwToast created in onCreateView, so the error shows while the cached data
			// stays on screen.
			toast.createToasts(VolleyErrorHelper.getMessage(error, getActivity()),
					getLayoutInflater(getArguments()));
		}
	}
}
