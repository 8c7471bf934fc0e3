/*
 * Wraps one private preferences file holding the signed-in user's id, nickname and avatar path
 * plus a shopping-cart marker. Each write opens an editor and commits synchronously. Reads build a
 * new HashMap filled with defaults, so every key is present even after clearMessage.
 */
package com.vellarex.dnw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存用户信息和购物车标记
 */
public class MySharedPreference {

	/**
	 * Every instance opens this same file, so any Context sees the same saved user.
	 */
	private static final String FILE_NAME = "dnw_user";

	private SharedPreferences sharedPreferences;

	public MySharedPreference(Context context) {
		sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 保存登录用户的信息
	 */
	public void saveUserMessage(String userid, String nickName, String avatarPath) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("userid", userid);
		editor.putString("nickName", nickName);
		editor.putString("avatarPath", avatarPath);
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	/**
	 * 读取用户信息，没有登录时 userid 为 "0"
	 */
	public Map<String, String> getUserMessage() {
		Map<String, String> map = new HashMap<String, String>();
		// A missing userid reads as "0", the value Constants.USERID uses for signed out, so after
		// clearMessage this map reports signed out.
		map.put("userid", sharedPreferences.getString("userid", "0"));
		map.put("nickName", sharedPreferences.getString("nickName", ""));
		map.put("avatarPath", sharedPreferences.getString("avatarPath", ""));
		return map;
	}

	/**
	 * 修改昵称
	 */
	public void saveNickName(String nickName) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("nickName", nickName);
		editor.commit();
	}

	/**
	 * 注销登录，清除用户信息
	 */
	public void clearMessage() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("userid");
		editor.remove("nickName");
		editor.remove("avatarPath");
		editor.commit();
	}

	/**
	 * 购物车有新商品的标记
	 */
	public void saveShoppingCart(String shoppingcart) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("shoppingcart", shoppingcart);
		editor.commit();
	}

	public Map<String, String> getShoppingCart() {
		Map<String, String> map = new HashMap<String, String>();
		// A missing marker reads as an empty string.
		map.put("shoppingcart", sharedPreferences.getString("shoppingcart", ""));
		return map;
	}

	public void clearShoppingCart() {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("shoppingcart");
		editor.commit();
	}
}
