package com.ixlevia.imagepick;

import android.content.Context;

import com.ixlevia.guanzi.EngineGuanzi;

/**
 * Looks up resource ids by type and name in the given package, so the engine can use the
 * resources of the app that embeds it. Until EngineGuanzi.init has named that app (context and
 * package), the running application is the one: its context, and its package for a null name.
 * Returns 0 when there is no such resource.
 */
public class MResource {

	public static int getIdByName(String packageName, String className, String name) {
		Context context = EngineGuanzi.globalContext != null ? EngineGuanzi.globalContext : runningApplication();
		if (packageName == null) {
			packageName = context.getPackageName();
		}
		return context.getResources().getIdentifier(name, className, packageName);
	}

	private static Context runningApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no running application", e);
		}
	}
}
