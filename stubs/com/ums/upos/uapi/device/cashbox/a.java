// Stand-in for the UAPI terminal SDK: the cash box's result codes.
package com.ums.upos.uapi.device.cashbox;

public class a {
	public static final int a = 0;
	/** no cash box */
	public static final int b = -1001;
	public static final int c = -1002;
	/** the cash box did not open */
	public static final int d = -1003;
}
