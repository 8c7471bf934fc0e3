package com.vellarex.dnw.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.vellarex.dnw.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 全局常量和界面之间传递的数据
 */
public class Constants {

	/* 调试模式：true 时请求调试地址，false 时请求正式地址 */
	public static boolean Debug = false;

	/* 当前登录用户的id，"0" 表示没有登录 */
	public static String USERID = "0";

	/* 界面之间传递的列表数据（购物车、地址、订单、评论） */
	public static List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	/* 搜索结果列表 */
	public static List<Map<String, Object>> GOODSLIST = new ArrayList<Map<String, Object>>();

	/* 列表图片的显示配置 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_loading1)
			.showImageForEmptyUri(R.drawable.default_loading1)
			.showImageOnFail(R.drawable.default_loading1)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();
}
