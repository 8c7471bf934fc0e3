/*
 * Shows a settings screen that reports the image disk cache size, clears that cache, opens the
 * about screen, shares an app download link to WeChat, checks for updates through Umeng and logs
 * out. initView measures the cache once on creation. Clearing the cache posts message 1 to the
 * handler, which sets the label to 0.0 without measuring again. The update check reuses one
 * progress dialog and closes it in the listener before acting on the status. Logging out only
 * returns RESULT_OK to the caller and finishes.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.vellarex.dnw.R;
import com.vellarex.dnw.widget.CommonTopView;
import com.vellarex.dnw.widget.DnwDialog;
import com.vellarex.dnw.widget.DnwToast;

import java.io.File;

/**
 * 设置界面
 * 
 */
public class SettingActivity extends Activity implements View.OnClickListener {

	private TextView cacheTxt;
	// 定义进度框
	private Dialog dialog = null;// 等待进度条
	/**
	 * Created while the activity is constructed, so its messages run on the main thread. Only what
	 * 1 is handled, setting the cache label to 0.0; other values do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				cacheTxt.setText(String.format(getResources().getString(
						R.string.setting_used_disk), "0.0"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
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

	/*
	 * 初始化视图
	 */
	private void initView() {

		CommonTopView commonTopView = (CommonTopView) findViewById(R.id.topview_setting);
		commonTopView.setAppTitle("设置");
		commonTopView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = commonTopView.getGoBack();
		goBack.setOnClickListener(this);

		Button exitBtn = (Button) findViewById(R.id.setting_exit_btn);
		exitBtn.setOnClickListener(this);
		// Built once here and reused by every update check.
		dialog = DnwDialog.ProgressDialog(this);
		RelativeLayout clearCache = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		RelativeLayout aboutDnw = (RelativeLayout) findViewById(R.id.setting_about_dnw);
		RelativeLayout recommendWechat = (RelativeLayout) findViewById(R.id.setting_recommend_wechat);
		RelativeLayout checkUpdate = (RelativeLayout) findViewById(R.id.setting_check_update);
		cacheTxt = (TextView) findViewById(R.id.setting_clear_cache_text);
		// Bytes are divided by 1.024E06 and shown with one decimal, for example 2,048,000 bytes
		// gives "2.0", filled into the setting_used_disk string.
		double size = cacheSize() / 1.024E06;
		String result = String.format("%.1f", size);
		cacheTxt.setText(String.format(
				getResources().getString(R.string.setting_used_disk), result));
		clearCache.setOnClickListener(this);
		aboutDnw.setOnClickListener(this);
		recommendWechat.setOnClickListener(this);
		checkUpdate.setOnClickListener(this);
		System.out.println("看看大小：" + result);
		System.out.println("看看大小："
				+ cacheSize());
	}

	/** 图片缓存目录中文件的总字节数 */
	private long cacheSize() {
		long size = 0;
		// Sums the lengths of the entries listed directly in the cache directory, not nested ones;
		// listFiles gives null if the directory cannot be listed, and the size is then 0.
		File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_clear_cache:
			// The cache is cleared first, and then the label is set to 0.0 through the handler
			// instead of calling cacheSize again.
			ImageLoader.getInstance().clearDiskCache();
			handler.sendEmptyMessage(1);
			break;
		case R.id.setting_about_dnw:
			Intent intent = new Intent(SettingActivity.this,
					AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_recommend_wechat:
			showShare(true, Wechat.NAME);
			break;
		case R.id.setting_check_update:
			if (dialog != null) {
				dialog.show();
			} else {
				dialog = DnwDialog.ProgressDialog(this);
				dialog.show();
			}
			// With auto-popup off, the listener decides what to show: status 0 opens Umeng's
			// update dialog, 1, 2 and 3 show toasts, and any other status only closes the progress
			// dialog.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					DnwToast toast = new DnwToast(SettingActivity.this);
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						toast.createToasts("没有更新", getLayoutInflater());
						break;
					case 2: // none wifi
						toast.createToasts("没有wifi连接， 只在wifi下更新",
								getLayoutInflater());
						break;
					case 3: // time out
						toast.createToasts("超时", getLayoutInflater());
						break;
					}
				}
			});
			// The progress dialog stays up until the listener gets a status back from this call.
			UmengUpdateAgent.update(this);
			break;
		case R.id.setting_exit_btn:
			DnwToast toast = new DnwToast(SettingActivity.this);
			toast.createToasts("已注销", getLayoutInflater());
			// The caller gets RESULT_OK as the logout signal; this screen clears no state itself.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}
	}

	private void showShare(boolean silent, String platform) {
		// ShareSDK is initialised on each share, before the OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享时Notification的图标和文字
			 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
			// title标题
			oks.setTitle("示例商城");
			// imageUrl是图片的网络路径
			oks.setImageUrl("http://shop.example/wp-content/uploads/app_share_logo/512-01.png");
			// text是分享文本
			oks.setText("http://shop.example/app_download/");
			oks.setUrl("http://shop.example/app_download/");
			// 对话框模式
			oks.setDialogMode();
			oks.disableSSOWhenAuthorize();
			// A non-null platform targets that one platform; with null, setPlatform is skipped.
			if(platform !=null){
				oks.setPlatform(platform);
			}
			
			// 启动分享GUI
			oks.show(this);
	}
}
