/*
 * Lifecycle contract for the app's managers: init gets a Context, destroy releases.
 */
package com.chinaums.mpos.app;

import android.content.Context;

public interface IManager {
	public void init(Context context);

	public void destroy();
}
