/*
 * Fetches a goods item's parameter list once, the first time the fragment is visible to the user,
 * and shows it as key/value rows. setUserVisibleHint calls getParam behind the mHasLoadedOnce
 * guard, and onActivityCreated can force that path through an argument flag. The reply is parsed
 * as a map of maps, and its "parameter" entry holds a pipe-separated "key" string and "value"
 * string, which are split into parallel arrays for ParamAdapter. The request carries the tag
 * "getParameter", so onDestroy can cancel it.
 */
package com.vellarex.dnw.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.adapter.ParamAdapter;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ParamsFragment extends Fragment {

	private ParamAdapter mAdapter;
	private DnwProgressBar bar;
	private TextView nullParamsTv;
	private Map<String, String> data = null;
	private ListView paramListView;
	/**
	 * Stops a second fetch when the pager changes this page's visibility again.
	 */
	private boolean mHasLoadedOnce = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		//第一次可见与预加载判断处理
		if (isVisible() && isVisibleToUser) {
			// isVisible() needs the fragment added with its view attached and shown, so a hint
			// that arrives before the view exists loads nothing and waits for a later hint or for
			// onActivityCreated.
			if (!mHasLoadedOnce) {
				getParam();
				mHasLoadedOnce = true;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		
		//参数要求时直接按可见处理并加载
		if (getArguments().getBoolean("mHasLoadedOnce")) {
			setUserVisibleHint(true);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parameter,
				container, false);
		nullParamsTv = (TextView) rootView
				.findViewById(R.id.param_fragment_null_tv);

		bar = (DnwProgressBar) rootView.findViewById(R.id.progress);

		paramListView = (ListView) rootView
				.findViewById(R.id.parameter_listview);

		return rootView;

	}

	private void getParam() {


		String url = "http://dnw.example/appservers/";
		// 将参数放入表单
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// The progress bar is hidden as soon as any reply arrives, before parsing.
						bar.setVisibility(View.GONE);

						System.out.println("参数请求结果:" + s);

						Gson gson = new Gson();
						Type map = new TypeToken<Map<String, Map<String, String>>>() {
						}.getType();

						Map<String, Map<String,String>> res = null;
						try {
							res = gson.fromJson(s, map);
							// If parsing throws, data keeps its earlier value (null at first), so
							// nothing is shown.
							data = res.get("parameter");
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (data != null && data.size() != 0) {

							// The pipe must be escaped because split takes a regex. For example
							// "Color|Size" with "Red|L" gives keys [Color, Size] and values [Red,
							// L], matched by index in the adapter.
							String pattern = "\\|";
							Pattern pat = Pattern.compile(pattern);
							String[] key = pat.split(data.get("key"));
							String[] value = pat.split(data.get("value"));

							// An empty "key" string splits to a single empty element, so an empty
							// first key shows the no-parameters text instead of the list.
							if (key[0].equals("")) {
								nullParamsTv.setVisibility(View.VISIBLE);
							} else {
								mAdapter = new ParamAdapter(getActivity(), key,
										value);
								paramListView.setAdapter(mAdapter);
							}
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				HashMap<String, String> hashMap = new HashMap<String, String>();
				
				// Volley calls this while it builds the POST body, so the arguments are read at
				// send time. "from" picks the server action: "mall" or "guide"; any other value
				// sends no action at all.
				String goodsid = getArguments().getString("goodsid");
				
				hashMap.put("goodsid",goodsid);
				if(getArguments().get("from").equals("mall")){
					
					System.out.println("action===>getGoodsParam");
					hashMap.put("action", "getGoodsParam");
				}else if (getArguments().get("from").equals("guide")) {
					
					System.out.println("action===>getParameter");
					hashMap.put("action", "getParameter");
				}
				
				return hashMap;
			}
		};
		// Add the request to the RequestQueue.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getParameter");

	}

	/**
	 * Shows Volley's error message as a long toast and hides the bar, leaving the list empty with
	 * no retry.
	 */
	private class StrErrListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(getActivity(),
					VolleyErrorHelper.getMessage(error, getActivity()),
					Toast.LENGTH_LONG).show();
			bar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// 碎片已销毁，未完成的请求不再回调
		MyApplication.getInstance().cancelPendingRequests("getParameter");
	}
}
