/*
 * Loads the mall's category titles and ids from the server when the view is created, then hosts a
 * MallLoadingFragment built from them inside the frame container. Control runs from onCreateView
 * to getMallList, whose success listener parses the JSON "typelist" object, splits its
 * comma-separated "typename" and "typeid" strings into TITLE and TypeId, and calls showFragment.
 * On failure, StrErrListener shows a toast and lays a tap-to-reload overlay over the container;
 * tapping it removes the overlay and repeats the request. Requests are queued under the tag
 * "getMallCategory" so that onDestroyView can cancel them.
 */
package com.vellarex.dnw.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.SearchActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 商城首页
 *
 */

public class MallFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private DnwToast toast;
	/**
	 * Filled only by a successful response; TITLE[i] and TypeId[i] are paired by position, e.g.
	 * typename "A,B" gives {"A","B"}.
	 */
	private String[] TITLE = null;
	private String[] TypeId = null;
	private FrameLayout mFrameLayout;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private Fragment mLoadingFt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_mall, container, false);
		mFrameLayout = (FrameLayout) rootView.findViewById(R.id.loading_malllist_fragment);
		toast = new DnwToast(getActivity());
		// The child fragment goes into the activity's fragment manager, but it is placed in a
		// container that lives inside this fragment's view.
		manager = getActivity().getSupportFragmentManager();
		getMallList();
		return rootView;
	}

	private void showFragment() {
		transaction = manager.beginTransaction();
		// The loading fragment is built only once per instance of this fragment; later calls only
		// show it again, so new TITLE and TypeId values are not passed into it.
		if (mLoadingFt == null) {
			mLoadingFt = new MallLoadingFragment();
			Bundle args = new Bundle();
			args.putStringArray("title", TITLE);
			args.putStringArray("id", TypeId);
			mLoadingFt.setArguments(args);
			transaction.add(R.id.loading_malllist_fragment, mLoadingFt);
			System.out.println("mLoadingFt为空");
		}
		transaction.show(mLoadingFt);
		// 回复可能在Activity保存状态之后才到
		transaction.commitAllowingStateLoss();
	}

	/***
	 * 获取栏目ID栏目标题等数据
	 */
	private void getMallList() {
		String requestUrl = null;
		// Both endpoints receive the same POST body; only the URL depends on the debug flag.
		if(Constants.Debug){
			requestUrl = "http://shop.example/appservers/";
		}else{
			requestUrl = "http://shop.example/appservers/getMallCategory/?json";
		}
		StringRequest stringRequest = new StringRequest(Method.POST,requestUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) { // 请求成功
				System.out.println("请求结果:"+response);
				Gson gson = new Gson();
				Type type = new TypeToken<Map<String, Object>>(){}.getType();
				Map<String, Object> map = null;
				Map<String, Object> typelist = null;
				try {
					map = gson.fromJson(response, type);
					// A response that is not JSON leaves map null, and a "typelist" that is not an
					// object fails the cast; both exceptions are caught here, leaving typelist
					// null.
					typelist = (Map<String, Object>)map.get("typelist");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing or empty typelist shows neither the child fragment nor the reload
				// overlay.
				if(typelist!= null && typelist.size()!=0){
					String typename = (String) typelist.get("typename");
					String typeid = (String) typelist.get("typeid");
					System.out.println(typename+typeid);
					try {
						// If "typename" is missing, split throws before either array is set; if
						// only "typeid" is missing, TITLE is updated but TypeId keeps its old
						// value.
						TITLE = typename.split(",");
						TypeId = typeid.split(",");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(TITLE != null && TypeId != null && TITLE.length>0 && TypeId.length>0 ){
						showFragment();
					}
				}
			}
			
			},new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> mMap = new HashMap<String, String>();
				mMap.put("action", "getMallCategory");
				return mMap;
			}
		};
		// The tag must match the one cancelled in onDestroyView.
		MyApplication.getInstance().addToRequestQueue(stringRequest,"getMallCategory");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 视图已销毁，未完成的请求不再回调；onCreateView会重新请求
		MyApplication.getInstance().cancelPendingRequests("getMallCategory");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			Intent intent = new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	} 

	/**
	 * 请求失败时的错误信息处理机制
	 *
	 */
	private class StrErrListener implements Response.ErrorListener{
		@Override
		public void onErrorResponse(VolleyError error) { //请求失败
			toast.createToasts(VolleyErrorHelper.getMessage(error,getActivity()),getLayoutInflater(getArguments()));
			// A new overlay is built on every failure and added on top of whatever the frame
			// already holds.
			RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
			TextView mTextView = new TextView(getActivity());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			mTextView.setText("点击屏幕重新加载");
			Drawable drawable = getResources().getDrawable(R.drawable.ico_reload_red); 
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			mTextView.setCompoundDrawables(null, drawable, null, null);
			mRelativeLayout.setLayoutParams(layoutParams);
			mRelativeLayout.setGravity(Gravity.CENTER);
			mRelativeLayout.addView(mTextView);
			mFrameLayout.addView(mRelativeLayout);
			mRelativeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tapped overlay is removed before retrying, so a second failure adds one
					// fresh overlay rather than stacking onto the old one.
					mFrameLayout.removeView(v);
					getMallList();
				}
			});
		}
	}

}
