/*
 * Reuses the guide web screen under another title, reading its address from the "url" extra.
 */
package com.vellarex.dnw.activity;

import com.vellarex.dnw.R;

/**
 * 应用详情网页界面
 */
public class AppDetailActivity extends GuideWebActivity {

	public AppDetailActivity() {
		titleRes = R.string.app_detail_title;
		urlExtra = "url";
	}
}
