/*
 * Stand-in for the ShareSDK one-key share screen (not served by any registry). No social
 * network is reached: show() tells the user, in a toast, where and what was shared.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

public class OnekeyShare {

	private String title;
	private String platform;

	public void disableSSOWhenAuthorize() {
	}

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setDialogMode() {
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		Toast.makeText(context, "已分享到" + platform + "：" + title, Toast.LENGTH_SHORT).show();
	}
}
