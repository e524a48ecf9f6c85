/*
 * Wraps one BroadcastReceiver that begin registers for screen-on, screen-off and user-present
 * broadcasts; the inner receiver forwards each one to the stored ScreenStateListener.
 * unregisterListener needs a prior begin that has not yet been undone.
 */
package com.ixlevia.imagepick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the screen going on or off and for the user unlocking it, and passes each event to
 * the listener given to begin. unregisterListener ends it.
 */
public class ScreenListener {
	private Context mContext;
	private ScreenBroadcastReceiver mScreenReceiver;
	private ScreenStateListener mScreenStateListener;

	public ScreenListener(Context context) {
		mContext = context;
		// Created once so that unregisterListener removes the same object begin registered.
		mScreenReceiver = new ScreenBroadcastReceiver();
	}

	public void begin(ScreenStateListener listener) {
		// Stored before registering, so a broadcast that arrives at once finds the listener set.
		mScreenStateListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void unregisterListener() {
		// Throws IllegalArgumentException if the receiver is not registered, for example before
		// begin or on a second call.
		mContext.unregisterReceiver(mScreenReceiver);
	}

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any other action is ignored.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mScreenStateListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mScreenStateListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mScreenStateListener.onUserPresent();
			}
		}
	}

	public interface ScreenStateListener {
		public void onScreenOn();

		public void onScreenOff();

		public void onUserPresent();
	}
}
