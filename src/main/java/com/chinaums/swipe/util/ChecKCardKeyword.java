package com.chinaums.swipe.util;

/**
 * Keys of the parameter table that checkCard receives.
 */
public class ChecKCardKeyword {
	public static final String ORDER_ID = "orderId";
	public static final String TRACK_RANDOM = "trackRandom";
	public static final String PAYKEY = "payKey";
	public static final String AUTH_RANDOM = "authRandom";
	public static final String TIME_STAMP = "terminalTime";
	public static final String NEED_PIN = "isNeedPIN";
	public static final String AMOUNT = "amount";
}
