// Stand-in for Umeng social's ShareAction: share() reports success to the listener when the platform has keys in PlatformConfig, an error otherwise; open() shows the display list as a dialog to pick from.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private SHARE_MEDIA[] displayList;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	/** The content (text, title, link, image) would go to the platform's app; there is none here. */
	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... listeners) {
		this.listener = listeners.length > 0 ? listeners[0] : null;
		return this;
	}

	public void share() {
		final SHARE_MEDIA p = platform;
		final boolean ok = PlatformConfig.isConfigured(p);
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onResult(p);
				} else {
					listener.onError(p, new IllegalStateException(p + " has no app key in PlatformConfig"));
				}
			}
		});
	}

	/** The share board: one entry per platform of the display list; backing out reports a cancel. */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].name();
		}
		new AlertDialog.Builder(activity)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPlatform(displayList[which]).share();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (listener != null) {
							listener.onCancel(platform);
						}
					}
				})
				.show();
	}
}
