package com.chinaums.swipe.util;

/**
 * State of the terminal session.
 */
public class XGDApp {
	/**
	 * The id the terminal service was logged in with; null while not logged in.
	 */
	public static String loginId;
}
