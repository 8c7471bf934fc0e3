/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): the name of one platform.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
