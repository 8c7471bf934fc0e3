/*
 * Runs the app's main screen: a fixed top bar over a container that holds four tab fragments
 * (home, guide, mall and the user's own page), switched from a bottom indicator. Each tab fragment
 * is created on its first visit, then kept and only hidden or shown, so tabs keep their state
 * while the user switches between them. The user's own tab needs a logged-in Constants.USERID;
 * without one the indicator opens LoginActivity instead, and onActivityResult then finishes the
 * switch. Each resume refreshes the cart icon from stored preferences, and the back key must be
 * pressed twice within two seconds to leave.
 */
package com.vellarex.dnw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.fragment.GuideFragment;
import com.vellarex.dnw.fragment.MainFragment;
import com.vellarex.dnw.fragment.MallFragment;
import com.vellarex.dnw.fragment.MyFragment;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.widget.CartSunTopView;
import com.vellarex.dnw.widget.DnwToast;
import com.vellarex.dnw.widget.FragmentIndicator;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/* 碎片事务*/
	private FragmentTransaction transaction;
	/* 碎片管理器*/
	private FragmentManager manager = getSupportFragmentManager();

	/* 主页碎片*/
	private Fragment mainFragment;
	/* 指南碎片*/
	private Fragment guideFragment;
	/* 商城碎片*/
	private Fragment mallFragment;
	/* 我的碎片*/
	private Fragment myFragment;
	/* 一起碎片*/
	private Fragment togetherFragment;

	/* 顶部的自定义view*/
	private CartSunTopView topView;

	//返回键
	private long mExitTime = 0;

	/**
	 * 在onCreat中实现消除标题栏的功能
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView below; requesting
		// them afterwards throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        //友盟更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Wi-Fi-only mode is switched off just above, so this update check runs on any network
        // type.
        UmengUpdateAgent.update(this);
		setContentView(R.layout.activity_main);

		topView = (CartSunTopView) findViewById(R.id.main_activity_topview);

		topView.setBackgroundResource(R.drawable.topview_bg);
    	topView.setAppTitle("戴你玩");
    	// Keeps the top bar drawn above the fragment container, which shares its parent layout.
    	topView.bringToFront();

		FragmentIndicator mIndicator = (FragmentIndicator) findViewById(R.id.main_bottom_indicator);
		// The indicator highlight and the shown fragment are set separately, so both start on tab
		// 0 to stay in step.
		FragmentIndicator.setIndicator(0);
		setTabSelection(0);

		mIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {
			public void onIndicate(View v, int which) {
				// A null USERID or "0" counts as logged out; request code 20 brings the login
				// result back to onActivityResult, which then opens tab 3.
				if(which==3){
					if(Constants.USERID != null && !Constants.USERID.equals("0"))
						setTabSelection(which);
					else{
						Intent intent = new Intent(MainActivity.this, LoginActivity.class);
						startActivityForResult(intent, 20);
						overridePendingTransition(R.anim.bottom_in,
								R.anim.bottom_out);
					}
				}else{
					setTabSelection(which);
				}
			}
		});
	}

	/* 重启时执行*/
	@Override
	protected void onResume() {
		super.onResume();

		MySharedPreference mySharedPreference = new MySharedPreference(this);

		// The cart icon shows the "new" image only when the stored "shoppingcart" value is neither
		// missing nor empty; because this runs on every resume, the icon updates on return from
		// other screens.
		if (mySharedPreference.getShoppingCart().get("shoppingcart") != null && !mySharedPreference.getShoppingCart().get("shoppingcart").equals("")) {
			topView.setCartImg(R.drawable.shoppingcar_new);
		} else {
			topView.setCartImg(R.drawable.shoppingcar);
		}

		MobclickAgent.onResume(this);
	}

	/* 后台执行*/
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	/**
	 * Builds one transaction that hides every existing tab fragment, creates the chosen one on its
	 * first visit, shows it and commits. Any index outside 0 to 3 hides all fragments and shows
	 * none.
	 */
	private void setTabSelection(int index) {
		transaction = manager.beginTransaction();
		hideFragments(transaction);// 隐藏所有碎片
		switch (index) {
			case 0: //主页
				// Tab 3 sets the top bar to GONE, so tabs 0 to 2 must make it visible again before
				// setting their title.
				if (topView.getVisibility() == View.VISIBLE) { // 改变头标题
					topView.setAppTitle("戴你玩");
				} else {
					topView.setVisibility(View.VISIBLE);
					topView.setAppTitle("戴你玩");
				}
				if (mainFragment == null) {
					mainFragment = new MainFragment();
					Bundle bundle = new Bundle();
					mainFragment.setArguments(bundle);
					transaction.add(R.id.fragment_layout, mainFragment);
				}
				transaction.show(mainFragment);
				break;
			case 1:
				if (topView.getVisibility() == View.VISIBLE) { // 改变头标题
					topView.setAppTitle("玩导购");
				} else {
					topView.setVisibility(View.VISIBLE);
					topView.setAppTitle("玩导购");
				}
				if (guideFragment == null) {
					guideFragment = new GuideFragment();
					Bundle bundle = new Bundle();
					guideFragment.setArguments(bundle);
					transaction.add(R.id.fragment_layout, guideFragment);
				}
				transaction.show(guideFragment);
				break;
			case 2:
				if (topView.getVisibility() == View.VISIBLE) { // 改变头标题
					topView.setAppTitle("戴商城");
				} else {
					topView.setVisibility(View.VISIBLE);
					topView.setAppTitle("戴商城");
				}
				if (mallFragment == null) {
					mallFragment = new MallFragment();
					Bundle bundle = new Bundle();
					mallFragment.setArguments(bundle);
					transaction.add(R.id.fragment_layout, mallFragment);
				}
				transaction.show(mallFragment);
				break;
			case 3:
				//隐藏顶层的topView
				topView.setVisibility(View.GONE);

				// With the bar GONE, the user's own fragment also takes the space where the bar
				// was.
				if (myFragment == null) {
					myFragment = new MyFragment();
					Bundle bundle = new Bundle();
					myFragment.setArguments(bundle);
					transaction.add(R.id.fragment_layout, myFragment);
				}
				transaction.show(myFragment);
				break;
		}
		transaction.commit();
	}

	/**
	 * 将fragment控件都设置为隐藏
	 *
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// A null field means that tab was never visited, so it has no fragment to hide yet.
		if (mainFragment != null) {
			transaction.hide(mainFragment);
		}
		if (guideFragment != null) {
			transaction.hide(guideFragment);
		}
		if (mallFragment != null) {
			transaction.hide(mallFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final DnwToast dialog = new DnwToast(this);

			// mExitTime starts at 0, so the first press always shows the hint. For example, with a
			// press at 10000 ms and another at 11500 ms, the difference is 1500, which is not
			// above 2000, so the activity finishes; a press at 12500 ms instead shows the hint
			// again and resets the timer.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				dialog.createToasts("再按一次后退键退出应用",this.getLayoutInflater());
				mExitTime = System.currentTimeMillis();
			} else {
				dialog.cancel();
				finish();
			}
			// Returning true consumes the key, so the default back behaviour never finishes the
			// activity on the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 20:       //登录
				if(resultCode == RESULT_OK){

					// Dropping the reference makes setTabSelection(3) create and add a new
					// MyFragment for the user who just logged in.
					if(myFragment != null) {
						myFragment.onDestroy();
						myFragment = null;
					}
					setTabSelection(3);
					FragmentIndicator.setIndicator(3);
				}
				break;

			case 22:      //注销登录
				if (resultCode== RESULT_OK){
					MySharedPreference mySharedPreference = new MySharedPreference(this);
					mySharedPreference.clearMessage();
					// "0" is the value the tab-3 check treats as logged out, so the next visit to
					// that tab asks for a login again.
					Constants.USERID = "0";
					FragmentIndicator.setIndicator(0);
					setTabSelection(0);
				}
				break;

			// Code 90 sends the user back to the home tab and moves the indicator to match.
			case 90:       //购物车：去逛逛回到主页
				if (resultCode== RESULT_OK){
					FragmentIndicator.setIndicator(0);
					setTabSelection(0);
				}

            default:
				break;
		}
	}

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The analytics session is closed first, because System.exit(0) then ends the whole
        // process and resets all static state, Constants.USERID included.
        MobclickAgent.onKillProcess(this);      //统计时长
        System.exit(0);
    }
}
