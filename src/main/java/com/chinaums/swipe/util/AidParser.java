package com.chinaums.swipe.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns AID parameter TLVs (as the server sends them) into the kernel's AID entries: "aid" is the value of tag 9F06,
 * "tlv" the whole parameter set.
 */
public class AidParser {

	public static List<Bundle> parse(List<String> tlvs) {
		List<Bundle> aids = new ArrayList<Bundle>();
		for (String tlv : tlvs) {
			Bundle aid = new Bundle();
			List<String> values = TlvParser.findTlvValues(tlv, "9F06");
			if (!values.isEmpty()) {
				aid.putString("aid", values.get(0));
			}
			aid.putString("tlv", tlv);
			aids.add(aid);
		}
		return aids;
	}
}
