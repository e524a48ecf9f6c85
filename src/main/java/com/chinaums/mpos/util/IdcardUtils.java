package com.chinaums.mpos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks resident identity card numbers: 18 characters (17 digits and an ISO 7064 MOD 11-2 check
 * character, digit or "X") or the older 15 digits (2-digit year). The birth date inside must be a
 * real date, not in the future and not before 1900.
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean validateCard(String idCard) {
		if (idCard == null) {
			return false;
		}
		String card = idCard.trim();
		if (card.length() == 18) {
			return card.matches("\\d{17}[0-9X]") && isDate(card.substring(6, 14))
					&& getCheckCode(card.substring(0, 17)) == card.charAt(17);
		}
		if (card.length() == 15) {
			return card.matches("\\d{15}") && isDate("19" + card.substring(6, 12));
		}
		return false;
	}

	private static char getCheckCode(String first17) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES[sum % 11];
	}

	private static boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			return !date.after(new Date()) && Integer.parseInt(yyyyMMdd.substring(0, 4)) >= 1900;
		} catch (ParseException e) {
			return false;
		}
	}
}
