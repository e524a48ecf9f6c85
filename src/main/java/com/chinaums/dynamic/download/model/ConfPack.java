/*
 * Pack type whose initPack does no work and always returns false.
 */
package com.chinaums.dynamic.download.model;

/**
 * 配置属性Pack
 *
 */
public class ConfPack  extends PubPack{

	@Override
	protected boolean initPack() throws Exception {
		return false;
	}
}
