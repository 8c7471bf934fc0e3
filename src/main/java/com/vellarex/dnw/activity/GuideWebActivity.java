/*
 * Loads a web page in an embedded WebView with JavaScript enabled, taking the address from an
 * intent extra. The title resource and the extra's key are protected fields; a subclass
 * constructor sets them before onCreate reads them in initView. Links tapped inside the page load
 * in the same WebView instead of opening another app.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.widget.CommonTopView;

/**
 * 导购网页界面
 */
public class GuideWebActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	/* 标题，以及网址所在的extra */
	protected int titleRes = R.string.guide_web_title;
	protected String urlExtra = "guideurl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide_web);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		CommonTopView topView = (CommonTopView) this
				.findViewById(R.id.topview_guide_web);
		topView.setAppTitle(titleRes);
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

		webView = (WebView) this.findViewById(R.id.guide_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本界面内打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra(urlExtra);
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			this.finish();
			break;
		}
	}
}
