/*
 * App pack that skips original-file checking and custom initialization, reporting both as
 * successful.
 */
package com.chinaums.dynamic.download.model;

public class DynamicLocalAppPack extends AppPack {

	@Override
	public boolean checkOriginalFile() throws Exception {
		// 忽略校验文件
		return true;
	}

	@Override
	protected boolean initCustom() throws Exception {
		// 忽略初始化。
		return true;
	}
}
