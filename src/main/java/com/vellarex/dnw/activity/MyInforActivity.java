/*
 * Shows the signed-in user's avatar and nickname read from MySharedPreference, and links to
 * screens for changing the nickname, the password and delivery addresses. The nickname screen is
 * started under CHANGE_NAME, and when it returns RESULT_OK with data the label is updated from its
 * "nickname" extra without rereading preferences. Password and address screens are started without
 * waiting for a result. The avatar is loaded through ImageLoader with this class's own display
 * options.
 */
package com.vellarex.dnw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.vellarex.dnw.R;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.widget.CommonTopView;

import java.util.Map;

/**
 * 个人信息界面：头像、昵称、修改密码、收货地址
 */
public class MyInforActivity extends Activity implements View.OnClickListener {
	// 修改昵称请求码
	private final int CHANGE_NAME = 10;
	private CircleImageView headPic;
	private TextView nickNameTv;
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure; caches in memory
	 * and on disk, decodes as RGB_565 at half the bytes per pixel of ARGB_8888, applies EXIF
	 * orientation and fades the image in over 100 ms.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wo_img1)
			.showImageForEmptyUri(R.drawable.wo_img1)
			.showImageOnFail(R.drawable.wo_img1).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_infor);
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
		CommonTopView topView = (CommonTopView) findViewById(R.id.topview_my_infor);
		topView.setAppTitle("个人信息");
		topView.setLeftImage(R.drawable.back_arr);
		ImageView goBack = topView.getGoBack();
		goBack.setOnClickListener(this);

		headPic = (CircleImageView) findViewById(R.id.my_infor_headpic);
		nickNameTv = (TextView) findViewById(R.id.my_infor_nickname);
		RelativeLayout nickNameLayout = (RelativeLayout) findViewById(R.id.my_infor_nickname_layout);
		RelativeLayout modifyPassLayout = (RelativeLayout) findViewById(R.id.my_infor_modify_pass);
		RelativeLayout addressLayout = (RelativeLayout) findViewById(R.id.my_infor_address);
		nickNameLayout.setOnClickListener(this);
		modifyPassLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);

		// 从sharedPreferences读取用户信息
		MySharedPreference mySharedPreference = new MySharedPreference(this);
		Map<String, String> userMap = mySharedPreference.getUserMessage();
		nickNameTv.setText(userMap.get("nickName"));
		// A null or empty path skips loading, so the circle view keeps whatever image the layout
		// gave it.
		if (userMap.get("avatarPath") != null
				&& !userMap.get("avatarPath").equals("")) {
			ImageLoader.getInstance().displayImage(userMap.get("avatarPath"),
					headPic, options);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.goback:
			finish();
			break;
		case R.id.my_infor_nickname_layout:
			intent = new Intent(MyInforActivity.this, ChangeNameActivity.class);
			// The current label text is passed so the change screen can start from the existing
			// nickname.
			intent.putExtra("nickname", nickNameTv.getText().toString());
			startActivityForResult(intent, CHANGE_NAME);
			break;
		case R.id.my_infor_modify_pass:
			intent = new Intent(MyInforActivity.this, ModifyPassActivity.class);
			startActivity(intent);
			break;
		case R.id.my_infor_address:
			intent = new Intent(MyInforActivity.this, ManageAddActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_NAME:
			// A cancelled change or a missing result intent leaves the label as it was.
			if (resultCode == RESULT_OK && data != null) {
				nickNameTv.setText(data.getStringExtra("nickname"));
			}
			break;
		default:
			break;
		}
	}
}
