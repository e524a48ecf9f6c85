/*
 * Adds double quotes around bare object keys in loosely written JSON text. It copies the text
 * character by character, with flags tracking string, key and value state and a bracket stack
 * tracking nesting. Whitespace survives only inside quoted strings. Example: {a:1} becomes
 * {"a":1}.
 */
package com.chinaums.mpos.util;

public class JSONFixer {

	public static String fixJsonKeys(String str) {

		boolean propName = false;
		boolean propVal = false;
		boolean propStr = false;
		boolean escape = false;

		StringBuffer sb = new StringBuffer(str.length());
		StringBuffer nest = new StringBuffer();
		char[] chars = str.toCharArray();

		for (char c : chars) {
			if (escape) {
				escape = false;
				sb.append(c);
			} else if (c == '\\') {
				escape = true;
				sb.append(c);
			} else if (c == '"') {

				sb.append(c);

				if (propStr) {
					propStr = false;
					propName = false;
					propVal = false;
				} else {
					propStr = true;
					propName = true;
				}
			} else if (c == ':') {

				if (!propStr) {
					propVal = true;
				} else {
					// Only a quote opened for a bare token has both flags clear, so this colon
					// ends that bare key and its closing quote is written before the colon.
					if ((!propVal) && (!propName)) {
						propStr = false;
						propVal = true;
						sb.append('"');
					}
				}

				sb.append(c);

			} else if ((c != ' ') && (c != '\t') && (c != '\n') && (c != '\r')) {

				if ((c == '{') || (c == '}') || (c == ',') || (c == ':')
						|| (c == '[') || (c == ']')) {
					if (!propStr) {
						if ((c == '{') || (c == '[')) {
							nest.append(c);
						} else if (((c == '}') || (c == ']')) && (nest.length() > 0)) {
							nest.setLength(nest.length() - 1);
						}
						// Inside an array every item counts as a value, so bare array items stay
						// unquoted; after a comma in an object, the next bare token is taken as a
						// key.
						propVal = (nest.length() > 0) && (nest.charAt(nest.length() - 1) == '[');
					}
					sb.append(c);
					continue;
				}

				if ((!propName) && (!propVal) && (!propStr)) {
					propStr = true;
					sb.append('"');
				}

				sb.append(c);

			} else if (propName) {
				sb.append(c);
			}
		}

		return sb.toString();
	}

}
