/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): the name of one platform.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
