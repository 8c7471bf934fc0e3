/*
 * Reuses GuidePageAdapter unchanged, except that its third constructor argument is always false.
 */
package com.vellarex.dnw.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 导购列表（一起玩）的网格适配器，每项显示图片、名称和价格，与 GuidePageAdapter 相同
 */
public class TogetherAdapter extends GuidePageAdapter {

	public TogetherAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, false);
	}
}
