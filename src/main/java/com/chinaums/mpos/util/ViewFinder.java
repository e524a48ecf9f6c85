package com.chinaums.mpos.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates a screen's layout once and finds views in it. One layout is held at a time: each
 * initContentView replaces the previous one.
 */
public class ViewFinder {

	private static View contentView;

	public static void initContentView(Activity activity, int layoutId) {
		contentView = LayoutInflater.from(activity).inflate(layoutId, null);
	}

	public static View getContentView() {
		return contentView;
	}

	public static View findViewById(int id) {
		return contentView.findViewById(id);
	}
}
