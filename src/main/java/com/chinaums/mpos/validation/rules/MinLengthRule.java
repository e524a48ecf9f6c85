/*
 * Passes strings of at least the given length, the limit included: with 6, a 6-char string passes
 * and a 5-char one fails.
 */
package com.chinaums.mpos.validation.rules;

import com.chinaums.mpos.validation.BaseValidateRule;

public class MinLengthRule extends BaseValidateRule<String>{
	private int mMinLength = 0;
	
	public MinLengthRule(int minLength) {
		this.mMinLength = minLength;
		comment = "不少于" + mMinLength + "（含" + mMinLength + "）个字符";
		failedHint = "少于" + mMinLength + "个字符";
	}

	@Override
	public boolean validate(String data) {
		return data.length() >= mMinLength;
	}
}
