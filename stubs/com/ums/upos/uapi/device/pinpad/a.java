// Stand-in for the UAPI terminal SDK: the PIN pad's key kinds.
package com.ums.upos.uapi.device.pinpad;

public class a {
	/** master control key */
	public static final int a = 0;
	/** authentication key */
	public static final int b = 1;
	/** application (data) key */
	public static final int c = 2;
}
