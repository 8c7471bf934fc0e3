/*
 * Displays a static customer service page. Only the back arrow in the shared top bar is wired, and
 * it closes the screen. MobclickAgent calls in onResume and onPause bracket each visible session.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.widget.CommonTopView;

/**
 * 客服中心界面：客服电话、QQ、邮箱和服务时间
 */
public class CustomServiceActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_service);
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
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_custom_service);
		topView.setAppTitle("客服中心");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is registered with this listener, so goback is the only id that
		// needs a case.
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		}
	}
}
