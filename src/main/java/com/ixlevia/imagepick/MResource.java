package com.ixlevia.imagepick;

import com.ixlevia.guanzi.EngineGuanzi;

/**
 * Looks up resource ids by type and name in the given package, so the engine can use the
 * resources of the app that embeds it. Needs EngineGuanzi.init to have set the context.
 * Returns 0 when there is no such resource.
 */
public class MResource {

	public static int getIdByName(String packageName, String className, String name) {
		return EngineGuanzi.globalContext.getResources().getIdentifier(name, className, packageName);
	}
}
