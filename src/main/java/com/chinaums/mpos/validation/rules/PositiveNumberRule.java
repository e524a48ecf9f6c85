/*
 * Passes only text that parses as an int above zero; null, "0", "-5", "1.5" and values past the
 * int range all leave -1 and fail.
 */
package com.chinaums.mpos.validation.rules;

import com.chinaums.mpos.validation.BaseValidateRule;

public class PositiveNumberRule extends BaseValidateRule<String>{
	public PositiveNumberRule() {
		comment = "为正整数";
		failedHint = "非正整数或者超出终端交易限额";
	}

	@Override
	public boolean validate(String data) {
		long dataLong = -1;
		try
		{
			dataLong = Integer.parseInt(data);
		}
		catch(Exception e) {}
		return dataLong > 0;
	}
}
