/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): the name of one platform.
 */
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
