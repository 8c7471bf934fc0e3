/*
 * Loads the guide's category names and ids from the server. It then hosts a GuideLoadingFragment
 * inside this fragment's frame layout, with those values as arguments. The reply's "typelist"
 * object carries two comma-separated strings, which are split into the parallel TITLE and TypeId
 * arrays. When a request fails, a tap-to-reload overlay is added to the same frame layout; tapping
 * it removes the overlay and requests again. Requests carry the "getGuideCategory" tag so
 * onDestroyView can cancel them.
 */
package com.vellarex.dnw.fragment;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.volley.VolleyErrorHelper;
import com.vellarex.dnw.widget.DnwToast;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GuideFragment extends Fragment {

	/**
	 * Category titles and ids, parallel by index after splitting; null until a reply is parsed.
	 */
	private String[] TITLE = null;
	private String[] TypeId = null;

	private FragmentManager manager;
	private DnwToast toast;

	private FragmentTransaction transaction;
	private View rootView;
	/**
	 * Created once and then reused, so later calls to showFragment show it with its first
	 * arguments.
	 */
	private Fragment gLoadingFt;
	private FrameLayout mFrameLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_guide, container, false);
		mFrameLayout = (FrameLayout) rootView
				.findViewById(R.id.loading_guidelist_fragment);
		toast = new DnwToast(getActivity());
		// The activity's fragment manager is used, so the child belongs to the activity's manager
		// but sits in this fragment's frame layout container.
		manager = getActivity().getSupportFragmentManager();
		getGuideList();

		return rootView;
	}

	/**
	 * Must run after TITLE and TypeId are set, since they are copied into the arguments only when
	 * the child is first created.
	 */
	private void showFragment() {
		transaction = manager.beginTransaction();
		if (gLoadingFt == null) {
			gLoadingFt = new GuideLoadingFragment();
			Bundle args = new Bundle();
			args.putStringArray("title", TITLE);
			args.putStringArray("id", TypeId);
			gLoadingFt.setArguments(args);
			transaction.add(R.id.loading_guidelist_fragment, gLoadingFt);
			System.out.println("gLoadingFt为空");
		}
		transaction.show(gLoadingFt);
		// 回复可能在Activity保存状态之后才到
		transaction.commitAllowingStateLoss();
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
		MyApplication.getInstance().cancelPendingRequests("getGuideCategory");
	}

	private void getGuideList() {
		String reqUrl;
		// Constants.Debug selects which server path is posted to; the action parameter is sent
		// either way.
		if (Constants.Debug) {
			reqUrl = "http://shop.example/appservers/";
		} else {
			reqUrl = "http://shop.example/appservers/getGuideCategory/?json";
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST, reqUrl,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						System.out.println("请求结果:" + response);
						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						Map<String, Object> map = null;

						Map<String, Object> data = null;
						try {
							map = gson.fromJson(response, type);
							data = (Map<String, Object>) map.get("typelist");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing or empty typelist leaves the screen unchanged.
						if (data != null && data.size() != 0) {
							String typename = (String) data.get("typename");
							String typeid = (String) data.get("typeid");

							System.out.println(typename + typeid);
							try {
								// Example: typename "A,B,C" gives three titles. A missing value
								// makes split throw, which is caught and leaves that array as it
								// was.
								TITLE = typename.split(",");
								TypeId = typeid.split(",");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Both arrays must be non-empty before the child fragment is shown.
							if (TITLE != null && TypeId != null && TITLE.length > 0 && TypeId.length > 0) {
								System.out.println(TITLE[0]);
								showFragment();
							}
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "getGuideCategory");

				return map;
			}
		};
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getGuideCategory");
	}

	/**
	 * Shows the error text, then lays a centered reload prompt, with an icon above the text, over
	 * the frame layout.
	 */
	private class StrErrListener implements Response.ErrorListener {

		@Override
		public void onErrorResponse(VolleyError error) {
			toast.createToasts(
					VolleyErrorHelper.getMessage(error, getActivity()),
					getLayoutInflater(getArguments()));

			RelativeLayout mRelativeLayout = new RelativeLayout(getActivity());
			TextView mTextView = new TextView(getActivity());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mTextView.setText("点击屏幕重新加载");
			Drawable drawable = getResources().getDrawable(
					R.drawable.ico_reload_red);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set first
			// from its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mTextView.setCompoundDrawables(null, drawable, null, null);
			mRelativeLayout.setLayoutParams(layoutParams);
			mRelativeLayout.setGravity(Gravity.CENTER);
			mRelativeLayout.addView(mTextView);
			// Each failure adds another overlay, and each tap removes only the one tapped.
			mFrameLayout.addView(mRelativeLayout);
			mRelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// v is the tapped overlay, so removing it before retrying clears the prompt; a
					// new failure adds a fresh one.
					mFrameLayout.removeView(v);
					getGuideList();
				}
			});
		}

	}

}
