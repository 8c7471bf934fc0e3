/*
 * Stand-in for the ShareSDK social SDK (not served by any registry): a social platform to sign
 * in with. There is no social network here: showUser signs the user in at once and hands back
 * an open id for this platform, the same one each time in a run of the app.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private static final Map<String, String> openIds = new HashMap<String, String>();

	private final String name;
	private PlatformActionListener listener;
	private PlatformDb db;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		String openId;
		synchronized (openIds) {
			openId = openIds.get(name);
			if (openId == null) {
				openId = name + "-" + UUID.randomUUID().toString().replace("-", "");
				openIds.put(name, openId);
			}
		}
		db = new PlatformDb(openId);
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("id", openId);
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}
}
