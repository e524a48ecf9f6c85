/*
 * Passes strings of at most the given length, the limit included: with 10, a 10-char string passes
 * and an 11-char one fails.
 */
package com.chinaums.mpos.validation.rules;

import com.chinaums.mpos.validation.BaseValidateRule;

public class MaxLengthRule extends BaseValidateRule<String>{
	private int mMaxLength = 0;
	
	public MaxLengthRule(int maxLength) {
		this.mMaxLength = maxLength;
		comment = "不多于" + mMaxLength + "（含" + mMaxLength + "）个字符";
		failedHint = "多于" + mMaxLength + "个字符";
	}

	@Override
	public boolean validate(String data) {
		return data.length() <= mMaxLength;
	}
}
