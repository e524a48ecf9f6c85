// Stand-in for the UAPI terminal SDK: the tracks read from a magnetic stripe.
package com.ums.upos.uapi.device.reader.mag;

public class a {
	private final String track2;

	public a(String track2) {
		this.track2 = track2;
	}

	/** Track 2. */
	public String a() {
		return track2;
	}
}
