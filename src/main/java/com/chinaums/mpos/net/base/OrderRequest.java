/*
 * Base for order requests, adding an amount and the OS type as order source.
 */
package com.chinaums.mpos.net.base;

import com.chinaums.mpos.app.ConfigManager;

/**
 * 订单类接口根类
 * 
 *
 */
public abstract class OrderRequest extends BaseRequest {

	public String amount;
	public String orderSource = ConfigManager.getOSType();

}
