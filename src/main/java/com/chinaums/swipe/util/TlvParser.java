/*
 * Scans a hex-encoded BER-TLV string at the top level and collects, in order and ignoring case,
 * the value of every element whose tag matches; constructed values are not searched inside.
 */
package com.chinaums.swipe.util;

import java.util.ArrayList;
import java.util.List;

public class TlvParser {

	/**
	 * 查找TLV中的值.
	 * <p>
	 * 从TLV中查找指定标签的值
	 * @param tlv TLV数据
	 * @param tag 标签
	 * @return 标签对应的所有值
	 */
	public static List<String> findTlvValues(String tlv, String tag) {
		if (tlv == null || tlv.length() % 2 != 0) {
			throw new RuntimeException("Invalid tlv, null or odd length");
		}
		List<String> fields = new ArrayList<String>();
		int cur = 0;
		int curLen;
		String endTag;
		while (cur < tlv.length()) {
			try {
				endTag = tlv.substring(cur, cur += 2);
				// A first byte with its low five bits all set marks a two-byte tag: in
				// 9F0206000000000100, 9F gives tag 9F02, length 06, value 000000000100.
				if ((Integer.parseInt(endTag, 16) & 0x1f) == 0x1f) {
					endTag += tlv.substring(cur, cur += 2);
				}
				curLen = Integer.parseInt(tlv.substring(cur, cur += 2), 16);
				if (curLen > 128) {
					curLen -= 128;
					curLen = Integer.parseInt(
							tlv.substring(cur, cur += curLen * 2), 16);
				}
				String value = tlv.substring(cur, cur += curLen * 2);
				if (tag.equalsIgnoreCase(endTag)) {
					fields.add(value);
				}
			} catch (NumberFormatException e) {
				throw new RuntimeException("Error parsing number", e);
			} catch (IndexOutOfBoundsException e) {
				throw new RuntimeException("Error processing field", e);
			}
		}
		return fields;
	}

}
