/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): it hands out the platforms
 * that the app signs in with. No social network is reached.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
