package com.chinaums.swipe.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns CA public key TLVs (as the server sends them) into the kernel's key entries: "rid" is tag 9F06, "index" tag
 * 9F22, "tlv" the whole key.
 */
public class RidParser {

	public static List<Bundle> parse(List<String> tlvs) {
		List<Bundle> capks = new ArrayList<Bundle>();
		for (String tlv : tlvs) {
			Bundle capk = new Bundle();
			List<String> rid = TlvParser.findTlvValues(tlv, "9F06");
			List<String> index = TlvParser.findTlvValues(tlv, "9F22");
			if (!rid.isEmpty()) {
				capk.putString("rid", rid.get(0));
			}
			if (!index.isEmpty()) {
				capk.putString("index", index.get(0));
			}
			capk.putString("tlv", tlv);
			capks.add(capk);
		}
		return capks;
	}
}
