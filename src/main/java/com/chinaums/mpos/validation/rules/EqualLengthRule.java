/*
 * Passes a string whose length is exactly the given count: with 6, "123456" passes and "12345"
 * fails, and both texts name the count.
 */
package com.chinaums.mpos.validation.rules;

import com.chinaums.mpos.validation.BaseValidateRule;

public class EqualLengthRule extends BaseValidateRule<String> {
	private int mEqualLength = 0;
	
	public EqualLengthRule(int equalLength) {
		this.mEqualLength = equalLength;
		comment = "等于" + mEqualLength + "个字符";
		failedHint = "不等于" + mEqualLength + "个字符";
	}

	@Override
	public boolean validate(String data) {
		return data.length() == mEqualLength;
	}

}
