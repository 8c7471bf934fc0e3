/*
 * Loads the comments of one goods item when its tab first becomes visible, and shows them in a
 * list or shows a no-comments text when there are none. load() posts goodsid and the getComment
 * action. The response handler hides the progress bar, reads the commentlist array, and picks
 * between the list and the empty text. Errors go to the toast listener inherited from
 * GoodsTabFragment.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.CommentAdapter;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评价
 */
public class CommentFragment extends GoodsTabFragment {

	private CommentAdapter mAdapter;
	private DnwProgressBar bar;
	private TextView nullCommentTv;
	private ListView commentListView;
	/**
	 * Stays null until a response holds commentlist. A parse failure leaves whatever value it held
	 * before.
	 */
	private List<Map<String, Object>> data = null;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_comment,
				container, false);
		nullCommentTv = (TextView) rootView
				.findViewById(R.id.comment_fragment_null_tv);
		bar = (DnwProgressBar) rootView.findViewById(R.id.progress);
		commentListView = (ListView) rootView
				.findViewById(R.id.comment_listview);
		return rootView;
	}

	@Override
	protected void load() {
		String url = "http://dnw.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The bar is hidden as soon as any response arrives, before parsing, so it
						// also disappears when parsing fails.
						bar.setVisibility(View.GONE);
						System.out.println("评价请求结果:" + s);

						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						try {
							Map<String, Object> res = gson.fromJson(s, type);
							// When Gson parses into a Map, a JSON array arrives as a List of maps,
							// which this cast relies on. A missing key gives null.
							data = (List<Map<String, Object>>) res.get("commentlist");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data != null && data.size() != 0) {
							mAdapter = new CommentAdapter(getActivity(), data);
							commentListView.setAdapter(mAdapter);
						} else {
							// 暂无评价
							nullCommentTv.setVisibility(View.VISIBLE);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// Requires a goodsid argument set when the fragment was created.
				hashMap.put("goodsid", getArguments().getString("goodsid"));
				hashMap.put("action", "getComment");
				return hashMap;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getComment");
	}
}
