/*
 * Base reply for order calls, adding the order number and order time.
 */
package com.chinaums.mpos.net.base;

/**
 * 下单类接口（81010003）应答根类
 */
public abstract class OrderResponse extends NormalResponse {
	public String orderId; // 订单号
	public String orderTime; // 下单时间
}
