/*
 * Shows an about screen whose top-bar back arrow closes it and whose version label is filled from
 * the installed package's versionName through a format string resource. MobclickAgent calls in
 * onResume and onPause bracket each visible session.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.widget.CommonTopView;

/**
 * 关于我们界面
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform refuses the
		// feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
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
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_about_us);
		topView.setAppTitle("关于我们");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
		TextView versionTv = (TextView) findViewById(R.id.about_us_version);
		// 当前版本号
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionTv.setText(String.format(getString(R.string.about_us_version), versionName));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
}
