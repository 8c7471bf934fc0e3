/*
 * Plays a goods item's video. onCreateView finds the progress bar, the empty-state text and the
 * VideoView. load(), a GoodsTabFragment hook, then posts a getVideo request for the goodsid in the
 * arguments. A non-empty videourl in the JSON reply is shown and started with media controls;
 * otherwise the empty-state text appears. load() relies on the views set in onCreateView, so the
 * view must exist first.
 */
package com.vellarex.dnw.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.MyApplication;
import com.vellarex.dnw.widget.DnwProgressBar;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品视频
 */
public class VideoFragment extends GoodsTabFragment {

	private DnwProgressBar bar;
	private TextView nullVideoTv;
	private VideoView videoView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_video,
				container, false);
		nullVideoTv = (TextView) rootView
				.findViewById(R.id.video_fragment_null_tv);
		bar = (DnwProgressBar) rootView.findViewById(R.id.progress);
		videoView = (VideoView) rootView.findViewById(R.id.goods_videoview);
		return rootView;
	}

	@Override
	protected void load() {
		String url = "http://dnw.example/appservers/";
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						// Hidden before parsing, so the spinner stops whether or not a video is
						// found.
						bar.setVisibility(View.GONE);
						System.out.println("视频请求结果:" + s);

						Gson gson = new Gson();
						Type type = new TypeToken<Map<String, Object>>() {
						}.getType();
						// Stays null if the JSON fails to parse or lacks videourl, which leads to
						// the empty-state branch.
						String videoUrl = null;
						try {
							Map<String, Object> res = gson.fromJson(s, type);
							videoUrl = (String) res.get("videourl");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A missing videourl and an empty one both mean no video.
						if (videoUrl != null && !videoUrl.equals("")) {
							videoView.setVisibility(View.VISIBLE);
							// A new MediaController on every reply supplies play and seek
							// controls. Focus is requested before start so those controls can take
							// key input.
							MediaController controller = new MediaController(getActivity());
							videoView.setMediaController(controller);
							videoView.setVideoURI(Uri.parse(videoUrl));
							videoView.requestFocus();
							videoView.start();
						} else {
							// 该商品暂无视频
							nullVideoTv.setVisibility(View.VISIBLE);
						}
					}
				}, new StrErrListener()) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("goodsid", getArguments().getString("goodsid"));
				hashMap.put("action", "getVideo");
				return hashMap;
			}
		};
		// The getVideo tag lets MyApplication.cancelPendingRequests cancel this request.
		MyApplication.getInstance().addToRequestQueue(stringRequest,
				"getVideo");
	}
}
