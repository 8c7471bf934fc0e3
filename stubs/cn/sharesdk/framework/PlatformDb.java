/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): what a platform knows of
 * the user signed in with it.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String userId;

	PlatformDb(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
