/*
 * Application entry point. On start it records screen metrics in static fields, starts the image
 * loader and the SMS SDK, and restores the saved user id into Constants.USERID. It also owns one
 * Volley RequestQueue, made on first use; screens add tagged requests to it and can cancel them by
 * tag.
 */
package com.vellarex.dnw.utils;

import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.smssdk.SMSSDK;

/**
 * 应用入口：屏幕尺寸、Volley 请求队列、图片加载和短信验证的初始化
 */
public class MyApplication extends Application {

	public static final String TAG = "VolleyPatterns";

	/* 短信验证的 key 和 secret（占位） */
	private static final String SMS_APP_KEY = "sms_app_key";
	private static final String SMS_APP_SECRET = "sms_app_secret";

	/**
	 * Holds the running Application; getInstance() returns null until onCreate has set it.
	 */
	private static MyApplication sInstance;

	private RequestQueue mRequestQueue;

	/* 屏幕宽高（像素）、密度和状态栏高度 */
	public static int mWidth;
	public static int mHeight;
	public static float mDensity;
	public static int statusHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the initialisation below, so getInstance() returns this from here on.
		sInstance = this;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		mDensity = metrics.density;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform dimen is missing, so the status bar height
		// then stays 0.
		statusHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;

		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// 短信验证
		SMSSDK.initSDK(this, SMS_APP_KEY, SMS_APP_SECRET);

		// 已登录的用户重启后仍然登录
		Constants.USERID = new MySharedPreference(this).getUserMessage().get("userid");
	}

	/**
	 * Returns the instance saved in onCreate; it is not created here.
	 */
	public static synchronized MyApplication getInstance() {
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		// Created on the first request and reused afterwards, built with the application context
		// rather than a screen's.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * 把请求加入队列，tag 为空时用默认 TAG
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// For example, a null or empty tag is stored as VolleyPatterns, so cancelling with TAG
		// also cancels untagged requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	/**
	 * 取消队列中带有该 tag 的请求
	 */
	public void cancelPendingRequests(Object tag) {
		// Nothing is cancelled when no request has ever been queued, because the queue is only
		// made on first use.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
