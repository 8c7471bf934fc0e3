/*
 * Shows the user's avatar and nickname and links to the account screens. On each view creation it
 * registers a receiver for the "changeName" and "changeAvatar" actions, then broadcasts both
 * itself, so the first fill goes through the same path as later updates. The receiver passes each
 * action to mHandler as a message code, and the handler rereads the stored user data from
 * MySharedPreference and updates the matching view. It also copies the stored user id into
 * Constants.USERID, and onDestroyView unregisters the receiver.
 */
package com.vellarex.dnw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.vellarex.dnw.R;
import com.vellarex.dnw.activity.CouponActivity;
import com.vellarex.dnw.activity.CustomServiceActivity;
import com.vellarex.dnw.activity.MyFavorActivity;
import com.vellarex.dnw.activity.MyInforActivity;
import com.vellarex.dnw.activity.MyOrderActivity;
import com.vellarex.dnw.activity.SettingActivity;
import com.vellarex.dnw.activity.ShoppingCartActivity;
import com.vellarex.dnw.activity.SuggestionActivity;
import com.vellarex.dnw.utils.Constants;
import com.vellarex.dnw.utils.MySharedPreference;
import com.vellarex.dnw.widget.DnwToast;

import java.util.Map;

/**
 * 个人中心页面
 *
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private CircleImageView headPic;
	private TextView nickNameTv;
	/**
	 * Message codes that link the receiver's actions to the handler's branches.
	 */
	private final static int HANDLE_NAME = 1;
	private final static int HANDLE_AVATAR = 2;
	private static final int REQUEST_CODE = 22;
	private final String ACTION_NAME = "changeName";
	private final String ACTION_AVATAR = "changeAvatar";
	/**
	 * Shows the same placeholder while loading, for an empty URI and on failure, and caches images
	 * in memory and on disk with a 100 ms fade-in.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.wo_img1)
			.showImageForEmptyUri(R.drawable.wo_img1)
			.showImageOnFail(R.drawable.wo_img1).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(100))
			.build();

	/**
	 * Bound to the Looper of the thread that creates the fragment; each message rereads the stored
	 * user data, so values that other screens saved are shown.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MySharedPreference mySharedPreference = new MySharedPreference(
					getActivity());
			Map<String, String> userMap = mySharedPreference.getUserMessage();

			Log.i("更新后的个人信息", userMap.toString());

			switch (msg.what) {
			case HANDLE_NAME:
				// A missing or empty nickname shows a prompt to change the username instead.
				if (userMap.get("nickName") != null
						&& !userMap.get("nickName").equals("")) {
					nickNameTv.setText(userMap.get("nickName"));
				} else {
					nickNameTv.setText("修改用户名");
				}

				break;
			case HANDLE_AVATAR:
				// An empty avatar path leaves the current image in place.
				if (userMap.get("avatarPath") != null
						&& !userMap.get("avatarPath").equals("")) {
					ImageLoader.getInstance().displayImage(
							userMap.get("avatarPath"), headPic, options);

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 监听接受的广播事件，负责更新用户信息
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The intent filter admits only these two actions; any other action is ignored.
			if (action.equals(ACTION_NAME)) {
				mHandler.sendEmptyMessage(HANDLE_NAME);
			} else if (action.equals(ACTION_AVATAR)) {
				mHandler.sendEmptyMessage(HANDLE_AVATAR);
			}
		}
	};

	public MyFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Broadcasts are delivered asynchronously, so by the time the handler runs, nickNameTv and
		// headPic are already assigned below.
		registerBroadcastReceiver();
		rootView = inflater.inflate(R.layout.fragment_my, container, false);
		nickNameTv = (TextView) rootView.findViewById(R.id.my_nickname);
		MySharedPreference mySharedPreference = new MySharedPreference(
				getActivity());
		// Sets a global read elsewhere; it is refreshed each time this view is created.
		Constants.USERID = mySharedPreference.getUserMessage().get("userid");
		headPic = (CircleImageView) rootView.findViewById(R.id.my_headpic);
		RelativeLayout tojiFen = (RelativeLayout) rootView
				.findViewById(R.id.to_my_jifen);
		RelativeLayout toOrder = (RelativeLayout) rootView
				.findViewById(R.id.to_my_order);
		RelativeLayout toMyFavor = (RelativeLayout) rootView
				.findViewById(R.id.to_my_favor);
		RelativeLayout toCart = (RelativeLayout) rootView
				.findViewById(R.id.to_my_cart);
		RelativeLayout toComment = (RelativeLayout) rootView
				.findViewById(R.id.to_my_comment);
		RelativeLayout toService = (RelativeLayout) rootView
				.findViewById(R.id.to_my_service);
		RelativeLayout toSuggestion = (RelativeLayout) rootView
				.findViewById(R.id.to_my_suggestion);
		RelativeLayout toSetting = (RelativeLayout) rootView
				.findViewById(R.id.to_my_setting);
		RelativeLayout toMyinfor = (RelativeLayout) rootView
				.findViewById(R.id.my_information);

		tojiFen.setOnClickListener(this);
		toOrder.setOnClickListener(this);
		toMyFavor.setOnClickListener(this);
		toCart.setOnClickListener(this);
		toComment.setOnClickListener(this);
		toService.setOnClickListener(this);
		toSuggestion.setOnClickListener(this);
		toSetting.setOnClickListener(this);
		toMyinfor.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 与onCreateView中的注册成对
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.my_information:
			Intent intent = new Intent(getActivity(), MyInforActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_jifen:
			intent = new Intent(getActivity(), CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_order:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_favor:
			intent = new Intent(getActivity(), MyFavorActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_cart:
			intent = new Intent(getActivity(), ShoppingCartActivity.class);
			// Started through the activity, so the result with request code 90 goes to the
			// activity's onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent, 90);
			break;
		case R.id.to_my_comment:
			DnwToast dnwToast = new DnwToast(getActivity());
			// Only shows a notice that this feature will come in a later version.
			dnwToast.createToasts("矮油~，真是不好意思呢，该功能将在下一版本可用,谢谢支持",getActivity().getLayoutInflater());
			break;
		case R.id.to_my_service:
			intent = new Intent(getActivity(), CustomServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_suggestion:
			intent = new Intent(getActivity(), SuggestionActivity.class);
			startActivity(intent);
			break;
		case R.id.to_my_setting:
			intent = new Intent(getActivity(), SettingActivity.class);
			// As with the cart, the result with REQUEST_CODE goes to the activity.
			getActivity().startActivityForResult(intent, REQUEST_CODE);
			break;

		default:
			break;
		}
	}

	/**
	 * 注册广播接收器
	 */
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		myIntentFilter.addAction(ACTION_AVATAR);

		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);

		// These two broadcasts trigger the first fill of nickname and avatar right after
		// registration.
		Intent nameIntent = new Intent(ACTION_NAME);
		Intent avatarIntent = new Intent(ACTION_AVATAR);

		// The receiver reads only the action; this extra is not used by it.
		nameIntent.putExtra("com.vellarex.dnw", "我的昵称");
		avatarIntent.putExtra("com.vellarex.dnw", "我的头像");
		getActivity().sendBroadcast(nameIntent);
		getActivity().sendBroadcast(avatarIntent);
	}

}
