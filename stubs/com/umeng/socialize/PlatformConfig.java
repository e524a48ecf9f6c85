// Stand-in for Umeng social's PlatformConfig: the app keys per platform, kept in memory; a platform without keys cannot be shared to.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
	private static final Map<SHARE_MEDIA, String[]> keys = new HashMap<SHARE_MEDIA, String[]>();

	public static void setWeixin(String appId, String appSecret) {
		keys.put(SHARE_MEDIA.WEIXIN, new String[] { appId, appSecret });
		keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[] { appId, appSecret });
	}

	public static void setSinaWeibo(String appKey, String appSecret) {
		keys.put(SHARE_MEDIA.SINA, new String[] { appKey, appSecret });
	}

	/** SMS goes through the phone's own messaging and needs no keys. */
	static boolean isConfigured(SHARE_MEDIA platform) {
		return platform == SHARE_MEDIA.SMS || keys.containsKey(platform);
	}
}
