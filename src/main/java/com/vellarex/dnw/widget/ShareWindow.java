/*
 * Full-screen popup of share buttons, shown from its constructor and anchored at the bottom of the
 * given parent view. The window itself listens for clicks on the buttons and on the background
 * layer. A background tap dismisses it. Each button picks a ShareSDK platform name and passes it
 * to showShare. showShare builds a OnekeyShare request from the stored goods name, share link and
 * image link, then shows it in dialog mode for that one platform.
 */
package com.vellarex.dnw.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vellarex.dnw.R;

public class ShareWindow extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	/** 商品名字 */
	private String goodsName;
	/** 商品分享链接 */
	private String shareUrl;
	/** 商品图片链接 */
	private String imgUrl;

	public ShareWindow(Context context, View parent, String goodsName ,
			String shareUrl, String imgUrl) {
		mContext = context;
		this.goodsName = goodsName;
		this.shareUrl = shareUrl;
		this.imgUrl = imgUrl;

		View view = View.inflate(context, R.layout.item_share_popwindow, null);
		Button friendBtn = (Button) view.findViewById(R.id.share_friend_btn);
		Button qqBtn = (Button) view.findViewById(R.id.share_qq_btn);
		Button wechatBtn = (Button) view.findViewById(R.id.share_wechat_btn);
		Button wbBtn = (Button) view.findViewById(R.id.share_wb_btn);

		friendBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
		wechatBtn.setOnClickListener(this);
		wbBtn.setOnClickListener(this);

		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.share_popup);
		FrameLayout layout = (FrameLayout) view.findViewById(R.id.background_share_layout);
		layout.setOnClickListener(this);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is needed so outside touches and the back key can dismiss the
		// popup; focusable lets it receive those key events.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// Showing happens inside the constructor, so creating a ShareWindow displays it; parent
		// must already be attached to a window.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

	}

	@Override
	public void onClick(View v) {
		// Stays null only in the background case, which dismisses without sharing.
		String platform = null;
		switch (v.getId()) {
		case R.id.background_share_layout:
			dismiss();
			break;
		case R.id.share_friend_btn:
			platform = WechatMoments.NAME;
			showShare(true, platform);
			break;
		case R.id.share_qq_btn:
			platform = QQ.NAME;
			showShare(true, platform);
			break;
		case R.id.share_wechat_btn:
			platform = Wechat.NAME;
			showShare(true, platform);
			break;
		case R.id.share_wb_btn:
			platform = SinaWeibo.NAME;
			showShare(true, platform);
			break;
		}
	}

	// 一键分享
	private void showShare(boolean silent, String platform) {
		// The SDK is initialised again on every share, before the OnekeyShare object is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(goodsName);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl);
		// text是分享文本，新浪微博分享链接，其他平台为空
		if (platform.equals(SinaWeibo.NAME)) {
			oks.setText(shareUrl);
		} else {
			oks.setText("");
		}

		// 图片的url,仅在微信（包括好友和朋友圈）中使用
		oks.setImageUrl(imgUrl);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl);

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// With a platform set, the share goes to that platform instead of offering a choice.
		if (platform != null) {
			oks.setPlatform(platform); // 设置分享到那一个平台
		}

		oks.show(mContext);
	}

}
